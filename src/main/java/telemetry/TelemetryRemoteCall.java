/*
 * Carries one TelemetryData record. When the framework runs it against a connected
 * TelemetryService, it sends the record over the service proxy and completes the task.
 */
package telemetry;

import android.os.RemoteException;


import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TelemetryRemoteCall implements RemoteCall {

    public final TelemetryData record;

    public TelemetryRemoteCall(TelemetryData record) {
        this.record = record;
    }

    @Override
    public final void accept(Object client, Object taskCompletionSource) throws RemoteException {
        // Both casts assume the framework passes a TelemetryService and a TaskCompletionSource. If
        // log throws RemoteException, no result is set here and the exception goes to the caller.
        TelemetryService service = (TelemetryService) client;
        TaskCompletionSource source = (TaskCompletionSource) taskCompletionSource;
        ((TelemetryServiceProxy) service
                .getService())
                .log(record);

        // Completes the call without a result.
        source.setResult(null);
    }
}
