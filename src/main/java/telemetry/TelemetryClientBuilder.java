package telemetry;

import android.content.Context;
import android.os.Looper;

import apiinternal.ConnectionCallback;
import apiinternal.ServerLoginPresenterImpl;

import com.google.android.gms.common.api.Api;

import gmsinternal.ClientConfig;
import gmsinternal.TelemetryOptions;

/**
 * Builder behind TelemetryClient.API; each client built is a new TelemetryService.
 */
public final class TelemetryClientBuilder extends 
        Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(Context
            context, Looper looper, ClientConfig clientSettings,
                                                       final Object apiOptions,
                                                       ConnectionCallback
                                                               connectionCallbacks,
                                                       ServerLoginPresenterImpl connectionFailedListener) {
        // Options must be TelemetryOptions; any other type throws ClassCastException here.
        TelemetryOptions clientOptions = (TelemetryOptions) apiOptions;
        return new TelemetryService(context, looper, clientSettings, clientOptions,
                connectionCallbacks, connectionFailedListener);
    }
}
