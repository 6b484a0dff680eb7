/*
 * Callable that returns the app instance id for an event's app, or null. The id is read only when
 * both the stored consent for the app id and the consent type carried in the params are granted.
 * Otherwise a warning is logged.
 */
package app.analytics;

import java.util.concurrent.Callable;

public final class AppInstanceIdReadCallable implements Callable {

  public final InitializerConfig config;
  public final EventParams params;

  public AppInstanceIdReadCallable(InitializerConfig config, EventParams params){
    this.config = config;
    this.params = params;

  }

  @Override
  public final Object call() {
    String appInstanceId = null;
    // checkNotNull throws if the params carry no app id, before any consent is looked up.
    if (this.config.getConsentState((String) com.google.android.gms.common.internal.Preconditions.checkNotNull(this.params.appId)).isGranted() && ConsentSettings.consentFor(this.params.consentType).isGranted()) {
      appInstanceId = this.config.getAppInstanceId(this.params).read();
    } else {
      this.config.getLogger().warn().log("Analytics storage consent denied. Returning null app instance id");
    }

    return appInstanceId;
  }

}
