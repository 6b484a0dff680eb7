/*
 * Runnable that records the app going to the background, taking the owner and start and end times
 * from one TimeTask. It marks the storage as backgrounded. When the config's isEnabled check is
 * false, it sets the session's last time to the end time, may add an elapsed-time value to the
 * bundle, and ends the session. The "_ab" event is logged in either case.
 */
package app.analytics;

import android.os.Bundle;

public final class AppBackgroundTask implements Runnable {
  public final TimeTask event;

  public AppBackgroundTask(TimeTask event){

    this.event = event;
  }
  @Override
  public final void run() {
    TimeTask event = this.event;
    MeasurementOwner appMeasurement = event.owner;
    long backgroundTimestamp = event.startTime;
    long timestamp = event.endTime;
    boolean logged = false;
    // Runs before any storage or session state is touched.
    appMeasurement.appMeasurement.assertInitialized();
    appMeasurement.appMeasurement.app.getLogger().info().log("Application going to the background");
    appMeasurement.appMeasurement.app.getStorage().appBackgrounded.setValue(true);
    Bundle bundle = new Bundle();
    if (!appMeasurement.appMeasurement.app.getConfig().isEnabled()) {
      appMeasurement.appMeasurement.sessions.setLastTime(timestamp);
      if (appMeasurement.appMeasurement.app.getConfig().isFeatureEnabled(null, Flags.AUTO_BACKGROUND_FLAG)) {
        long currentTimestamp = appMeasurement.appMeasurement.sessions.lastTime;
        appMeasurement.appMeasurement.sessions.lastTime = timestamp;
        // This is the end time minus the last time as read just before it is overwritten; for
        // example, a last time of 1000 and an end of 4000 give 3000.
        long duration = timestamp - currentTimestamp;
        bundle.putLong("_et", duration);
        ValueComparator.putValue(appMeasurement.appMeasurement.app.getDeviceInfo().getAppInstanceId(true), bundle, true);
        logged = true;
      }
      // The second argument stays false when the feature flag check fails.
      appMeasurement.appMeasurement.sessions.endSession(false, logged, timestamp);
    }

    // The event uses the background start time as its timestamp, not the end time.
    appMeasurement.appMeasurement.app.getEvents().logEvent("auto", "_ab", backgroundTimestamp, bundle);
  }
}
