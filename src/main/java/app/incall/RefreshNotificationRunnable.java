package app.incall;

public class RefreshNotificationRunnable implements Runnable {
    public final RefreshNotificationTask task;

    public RefreshNotificationRunnable(RefreshNotificationTask refreshNotificationTask) {
        this.task = refreshNotificationTask;
    }

    @Override
    public void run() {
        // Runs on the main executor and passes both times through in their original order.
        task.fragment.refreshNotificationStatusView(task.startTime, task.endTime);
    }
}
