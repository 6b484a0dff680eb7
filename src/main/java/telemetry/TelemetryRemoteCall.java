package telemetry;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TelemetryRemoteCall implements RemoteCall {

    public final TelemetryData clientOptions;

    public TelemetryRemoteCall(TelemetryData clientOptions) {
        this.clientOptions = clientOptions;
    }

    /**
     * Sends the record through the bound service interface, then completes the task with null; if
     * log throws, setResult is never reached.
     */
    @Override
    public final void accept(Object PM, Object taskCompletionSource) throws RemoteException {
        TelemetryService service = (TelemetryService) PM;
        TaskCompletionSource source = (TaskCompletionSource) taskCompletionSource;
        Api.ClientKey clientKey = TelemetryClient.CLIENT_KEY;
        ((TelemetryServiceProxy) service
                .getService())
                .log(clientOptions);

        // Completes the call without a result.
        source.setResult(null);
    }
}
