/*
 * A Runnable that resets the session manager at the stored timestamp and then clears the owner's
 * pendingReset.
 */
package app.analytics;

public final class SessionResetTask implements Runnable {

    public final long timestamp;
    public final ConnectionHolder owner;

    public SessionResetTask(ConnectionHolder appMeasurement, long timestamp) {
        this.owner = appMeasurement;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        this.owner.runtime.getSessionManager().resetAt(this.timestamp);
        // This is cleared only after the reset call returns, so pendingReset stays set while the
        // reset runs.
        this.owner.pendingReset = null;
    }
}
