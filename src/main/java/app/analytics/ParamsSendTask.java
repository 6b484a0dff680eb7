/*
 * Runnable that passes a bundle and event params to the host's measurement service, logging an
 * error instead when the host's service is null or the remote call throws RemoteException.
 */
package app.analytics;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

public final class ParamsSendTask implements Runnable {
    public final AppMeasurementHost host;
    public final EventParams eventParams;
    public final Bundle bundle;

    public ParamsSendTask(AppMeasurementHost host, EventParams eventParams, Bundle bundle) {
        this.host = host;
        this.eventParams = eventParams;
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        // Reads the field once, so the null check and the call use the same reference.
        IMeasurementService service = host.service;
        if (service == null) {
            host.measurementContext.getLogger().error().log("Failed to send default event parameters to service");
            return;
        }
        try {
            Preconditions.checkNotNull(eventParams);
            service.sendDefaultEventParameters(bundle, eventParams);
        } catch (RemoteException e) {
            host.measurementContext.getLogger().error().logWithValue("Failed to send default event parameters to service", e);
        }
    }
}
