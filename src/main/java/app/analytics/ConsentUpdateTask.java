/*
 * Runnable that initialises the host's service and then passes one app entry and string value to
 * its updateAppEntry. This order keeps the service ready before the update.
 */
package app.analytics;

public final class ConsentUpdateTask implements Runnable {

  public final ServiceHost host;
  public final AppEntry entry;
  public final String value;

  public ConsentUpdateTask(ServiceHost host, AppEntry entry, String value){
    this.host = host;
    this.entry = entry;
    this.value = value;
  }

  @Override
  public final void run() {
    host.service.ensureInitialized();
    host.service.updateAppEntry(this.entry, this.value);
  }
}
