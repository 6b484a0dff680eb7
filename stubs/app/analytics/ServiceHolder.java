// Stand-in for the measurement SDK's front end (not served): holds the hub under its two names.
package app.analytics;

public class ServiceHolder {
    public final MeasurementContext app;
    public final MeasurementContext context;

    public ServiceHolder(MeasurementContext context) {
        this.app = this.context = context;
    }
}
