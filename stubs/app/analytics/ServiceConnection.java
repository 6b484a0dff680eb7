// Stand-in for the measurement SDK's service connection (not served): the client it connects.
package app.analytics;

public class ServiceConnection {
    public final Client client;
    public boolean connecting;

    public ServiceConnection(MeasurementContext runtime) {
        client = new Client(runtime);
    }

    public static void setConnecting(ServiceConnection connection, boolean connecting) {
        connection.connecting = connecting;
    }

    public static final class Client {
        public final MeasurementContext runtime;
        public IMeasurementService service;

        Client(MeasurementContext runtime) {
            this.runtime = runtime;
        }

        public boolean isConnected() {
            return service != null;
        }

        public void setService(IMeasurementService service) {
            this.service = service;
        }
    }
}
