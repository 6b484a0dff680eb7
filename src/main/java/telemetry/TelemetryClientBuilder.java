/*
 * Factory the GoogleApi framework uses to create the connection client for TelemetryClient's API.
 * It turns the generic options argument into TelemetryLoggingOptions.
 */
package telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import com.google.android.gms.common.api.Api;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

public final class TelemetryClientBuilder extends 
        Api.AbstractClientBuilder {

    /**
     * Passes the context, looper, settings and both callbacks through unchanged. The options
     * become the source of the extras in each service request.
     */
    @Override
    public final Api.Client buildClient(Context
            context, Looper looper, ClientSettings clientSettings,
                                                       final Object apiOptions,
                                                       ConnectionCallbacks
                                                               connectionCallbacks,
                                                       OnConnectionFailedListener connectionFailedListener) {
        // Options must be TelemetryLoggingOptions; any other type throws ClassCastException here.
        TelemetryLoggingOptions clientOptions = (TelemetryLoggingOptions) apiOptions;
        // Each call builds a new TelemetryService; nothing is cached here.
        return new TelemetryService(context, looper, clientSettings, clientOptions,
                connectionCallbacks, connectionFailedListener);
    }
}
