// Stand-in for the measurement SDK's screen service (not served): applying a screen makes it current.
package app.analytics;

public class ConnectionHolder {
    public final MeasurementContext runtime;
    public final MeasurementContext measurementContext;
    public Runnable pendingReset;
    public EventConfig pendingConfig;
    public long appliedTime = -1;

    public ConnectionHolder(MeasurementContext context) {
        runtime = measurementContext = context;
    }

    public static void applyConfig(ConnectionHolder owner, EventConfig config, boolean force, long time) {
        owner.measurementContext.getTracker().setCurrent(config);
        owner.appliedTime = time;
    }
}
