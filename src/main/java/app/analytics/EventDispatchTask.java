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
    ServiceHost.getService(host).ensureInitialized();
    // Initialisation must finish before the event is queued.
    ServiceHost.getService(host).enqueueEvent(this.params);
  }
}
