/*
 * GmsClient that binds to the client telemetry service. It names the start action, the descriptor,
 * the required features and a minimum version, and it supplies request extras from the options.
 * The returned binder is wrapped in a TelemetryServiceProxy, which TelemetryRemoteCall reaches
 * through getService.
 */
package telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.internal.base.zaf;

public final class TelemetryService extends GmsClient {
    /**
     * Options that supply the extras of each service request.
     */
    public final TelemetryLoggingOptions bundleSource;

    public TelemetryService(Context context, Looper looper, ClientSettings clientSettings, TelemetryLoggingOptions apiOptions,
                                    ConnectionCallbacks connectedListener, OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 270, clientSettings,
                connectedListener, connectionFailedListener);
        bundleSource = apiOptions;
    }

    @Override
    public final Bundle getGetServiceRequestExtraArgs() {
        // The extras come from the options' zaa() each time a service request is built.
        return bundleSource.zaa();
    }

    @Override
    public final Feature[] getApiFeatures() {
        return zaf.zab;
    }

    @Override
    public final boolean getUseDynamicLookup() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        // Returned as the lowest service version this client accepts.
        return 203400000;
    }

    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // A null binder has already returned null. When the binder's local interface is already a
        // TelemetryServiceProxy, that object is reused; otherwise a new proxy wraps the binder.
        // This descriptor string must match getServiceDescriptor.
        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        return localInterface instanceof TelemetryServiceProxy ? (TelemetryServiceProxy) localInterface : new TelemetryServiceProxy(iBinder);
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }
}
