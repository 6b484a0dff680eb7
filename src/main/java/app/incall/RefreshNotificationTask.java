/*
 * Holds a fragment plus start and end times; running it posts a RefreshNotificationRunnable to the
 * main executor, so the fragment's notification status view is refreshed there with both times.
 */
package app.incall;

import app.support.AppExecutors;

public class RefreshNotificationTask implements Runnable {
    public final InCallFragment fragment;
    public final long startTime;
    public final long endTime;

    public RefreshNotificationTask(InCallFragment inCallFragment, long startTime, long endTime) {
        this.fragment = inCallFragment;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        AppExecutors.getMainExecutor().execute(new RefreshNotificationRunnable(this));
    }
}
