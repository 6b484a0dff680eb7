package app.incall;

import app.support.AppExecutors;

public class RefreshNotificationTask implements Runnable {
    public final InCallFragment fragment;
    public final long value1;
    public final long value2;

    public RefreshNotificationTask(InCallFragment inCallFragment, long value1, long value2) {
        this.fragment = inCallFragment;
        this.value1 = value1;
        this.value2 = value2;
    }

    @Override
    public void run() {
        // May run on any thread. The refresh itself is posted to the main executor.
        AppExecutors.getMainExecutor().execute(new RefreshNotificationRunnable(this));
    }
}
