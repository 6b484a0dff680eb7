// Stand-in for the measurement SDK's service client (not served): the bound service, if any.
package app.analytics;

public class AppMeasurementHost {
    public final MeasurementContext measurementContext;
    public IMeasurementService service;

    public AppMeasurementHost(MeasurementContext measurementContext) {
        this.measurementContext = measurementContext;
    }
}
