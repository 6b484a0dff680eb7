/*
 * A Runnable that stores a start and an end time. When run, it posts an AppBackgroundTask built
 * from itself to the scheduler of the owner's parent runtime.
 */
package app.analytics;

public final class TimeTask implements Runnable {

    public final long startTime;
    public final long endTime;
    public final MeasurementOwner owner;

    public TimeTask(MeasurementOwner measurementOwner, long startTime, long endTime) {
        this.owner = measurementOwner;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final void run() {
        this.owner.parent.runtime.getScheduler().post(new AppBackgroundTask(this));
    }
}
