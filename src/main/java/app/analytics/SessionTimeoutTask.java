/*
 * Runnable that stores one fixed session timeout duration in the app's storage. It then logs that
 * same value at info level.
 */
package app.analytics;

public final class SessionTimeoutTask implements Runnable {

  public final ServiceHolder holder;
  public final long timeoutDuration;

  public SessionTimeoutTask(ServiceHolder holder, long timeoutDuration){
    this.holder = holder;
    this.timeoutDuration = timeoutDuration;

  }
  @Override
  public final void run() {
    holder.app.getStorage().sessionTimeout.setValue(this.timeoutDuration);
    holder.app.getLogger().info().log("Session timeout duration set", this.timeoutDuration);
  }
}
