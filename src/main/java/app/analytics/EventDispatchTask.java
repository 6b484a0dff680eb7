/*
 * Runnable that makes sure the host's service is initialised, then hands one set of event params
 * to its enqueueEvent.
 */
package app.analytics;

public final class EventDispatchTask implements Runnable {

  public final ServiceHost host;
  public final EventParams params;

  public EventDispatchTask(ServiceHost host, EventParams params){

    this.host = host;
    this.params = params;
  }

  @Override
  public final void run() {
    host.service.ensureInitialized();
    host.service.enqueueEvent(this.params);
  }
}
