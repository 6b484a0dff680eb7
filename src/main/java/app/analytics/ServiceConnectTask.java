/*
 * A Runnable that gives a newly connected service to the client of a ServiceConnection.
 */
package app.analytics;

public final class ServiceConnectTask implements Runnable {

    public final ServiceConnection connection;
    public final IMeasurementService service;

    public ServiceConnectTask(ServiceConnection serviceConnection, IMeasurementService service) {
        this.connection = serviceConnection;
        this.service = service;
    }

    @Override
    public final void run() {
        // Holding the connection's lock makes clearing the connecting flag and setting the service
        // one step for any code synchronized on it. If the client is already connected, only the
        // flag is cleared.
        synchronized (this.connection) {
            ServiceConnection.setConnecting(this.connection, false);
            if (!this.connection.client.isConnected()) {
                this.connection.client.runtime.getLogger().verbose().log("Connected to service");
                this.connection.client.setService(this.service);
            }
        }
    }
}
