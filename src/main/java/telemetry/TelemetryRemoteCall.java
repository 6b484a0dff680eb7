package telemetry;

import apiinternal.RemoteInvocation;

import com.google.android.gms.common.api.Api;

import gmsinternal.TelemetryRecord;

import tasks.CompletionSource;

public final class TelemetryRemoteCall implements RemoteInvocation {

    public final TelemetryRecord clientOptions;

    public TelemetryRemoteCall(TelemetryRecord clientOptions) {
        this.clientOptions = clientOptions;
    }

    /**
     * Sends the record through the bound service interface, then completes the task with null; if
     * log throws, setResult is never reached.
     */
    @Override
    public final void invoke(Object PM, Object taskCompletionSource) {
        TelemetryService service = (TelemetryService) PM;
        CompletionSource source = (CompletionSource) taskCompletionSource;
        Api.ClientKey clientKey = TelemetryClient.CLIENT_KEY;
        ((TelemetryServiceProxy) service
                .getService())
                .log(clientOptions);

        // Completes the call without a result.
        source.setResult(null);
    }
}
