/*
 * Callable that fetches user properties for one package, origin and name from the app measurement.
 * It initialises the host's service first. The query values are fixed at construction.
 */
package app.analytics;

import java.util.concurrent.Callable;

public final class AppInstanceIdFetchCallable implements Callable {


  public final ServiceHost host;
  public final String packageName;
  public final String origin;
  public final String name;

  public AppInstanceIdFetchCallable(ServiceHost host, String packageName, String origin, String name){
    this.host = host;
    this.packageName = packageName;
    this.origin = origin;
    this.name = name;
  }

  @Override
  public final Object call() {
    // This must come before getAppMeasurement so the service is ready to answer.
    host.service.ensureInitialized();
    return host.service.getAppMeasurement().getUserProperties(this.packageName, this.origin, this.name);
  }
}
