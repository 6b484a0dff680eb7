/*
 * Client that sends TelemetryData records through the GoogleApi framework to the service that
 * TelemetryService binds to. API ties the builder to the client key, so the framework builds a
 * TelemetryService whenever a connection is needed. log wraps each record in a TelemetryRemoteCall
 * and hands it over as a best-effort write, returning that write's Task.
 */
package telemetry;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.internal.base.zaf;
import com.google.android.gms.tasks.Task;

public final class TelemetryClient extends GoogleApi<TelemetryLoggingOptions> implements TelemetryLoggingClient {

    public static final Api.ClientKey CLIENT_KEY = new Api.ClientKey();
    public static final Api.AbstractClientBuilder BUILDER = new TelemetryClientBuilder();
    public static final Api API = new Api(
            "ClientTelemetry.API", BUILDER, CLIENT_KEY);

    public TelemetryClient(Context context, TelemetryLoggingOptions clientOptions) {
        super(context, API, clientOptions, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task log(TelemetryData record) {
        // Declares zaf.zaa as the features the call requires, and turns off automatic resolution
        // when they are missing.
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(zaf.zaa);
        builder.setAutoResolveMissingFeatures(false);
        
        builder.run(new TelemetryRemoteCall(record));
        
        return doBestEffortWrite(builder.build());
    }
}
