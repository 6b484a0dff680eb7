package telemetry;

import android.content.Context;

import apiinternal.ApiTaskCall;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

import features.TelemetryFeatures;

import gmsinternal.TelemetryLogger;
import gmsinternal.TelemetryOptions;
import gmsinternal.TelemetryRecord;

import tasks.ResultTask;

public final class TelemetryClient extends GoogleApi implements TelemetryLogger {

    public static final Api.ClientKey CLIENT_KEY = new Api.ClientKey();
    public static final Api.AbstractClientBuilder BUILDER = new TelemetryClientBuilder();
    /**
     * Ties the builder and CLIENT_KEY under one API name.
     */
    public static final Api API = new Api(
            "ClientTelemetry.API", BUILDER, CLIENT_KEY);

    public TelemetryClient(Context context, TelemetryOptions clientOptions) {
        super(context, API, clientOptions, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    /**
     * Each record becomes its own call; the task gets no value, only completion.
     */
    @Override
    public final ResultTask log(TelemetryRecord clientOptions) {
        ApiTaskCall.Builder A = ApiTaskCall.builder();
        // The call is only run where these features are available.
        A.setFeatures(TelemetryFeatures.requiredFeatures);
        A.setAutoResolve(false);
        
        A.setCall(new TelemetryRemoteCall(clientOptions));
        
        return 〇O8(A.build());
    }
}
