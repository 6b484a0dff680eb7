// Stand-in for the measurement SDK's session controller (not served): the engine the background task works on.
package app.analytics;

public final class MeasurementOwner {
    public final Engine appMeasurement;
    public final Engine parent;

    public MeasurementOwner(MeasurementContext context) {
        appMeasurement = parent = new Engine(context);
    }

    public static final class Engine {
        public final MeasurementContext app;
        public final MeasurementContext runtime;
        public final MeasurementContext.Sessions sessions;

        Engine(MeasurementContext context) {
            app = runtime = context;
            sessions = context.getSessionManager();
        }

        public void assertInitialized() {
            sessions.assertInitialized();
        }
    }
}
