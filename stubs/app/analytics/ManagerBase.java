// Stand-in for the measurement SDK's manager base (not served): holds the hub.
package app.analytics;

public abstract class ManagerBase {
    public final MeasurementContext measurementContext;

    public ManagerBase(MeasurementContext measurementContext) {
        this.measurementContext = measurementContext;
    }
}
