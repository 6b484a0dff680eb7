/*
 * Deferred step that applies the captured config to its owner, then clears the owner's pending
 * config and the tracker's current entry.
 */
package app.analytics;

public final class DelayedResetTask implements Runnable {
    public final ConnectionHolder owner;
    public final EventConfig config;
    public final long timestamp;

    public DelayedResetTask(ConnectionHolder owner, EventConfig config, long timestamp) {
        this.owner = owner;
        this.config = config;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        // Uses the timestamp captured when the task was built, not the time it runs.
        ConnectionHolder.applyConfig(this.owner, this.config, false, this.timestamp);
        ConnectionHolder connection = this.owner;
        connection.pendingConfig = null;
        connection.measurementContext.getTracker().setCurrent(null);
    }
}
