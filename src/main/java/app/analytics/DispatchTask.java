/*
 * Wraps one dispatch call as a Runnable: the constructor captures the service, receiver, app entry
 * and app id, and run() passes the last three to the dispatcher, which it takes from the service's
 * runtime when it runs rather than at construction.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.BundleReceiver;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class DispatchTask implements Runnable {
    public final AppMeasurementDynamiteService service;

    public final BundleReceiver eventParams;

    public final AppEntry appEntry;

    public final String appId;

    public DispatchTask(AppMeasurementDynamiteService service, BundleReceiver eventParams, AppEntry appEntry, String str) {
        this.service = service;
        this.eventParams = eventParams;
        this.appEntry = appEntry;
        this.appId = str;
    }

    @Override
    public final void run() {
        this.service.runtime.getDispatcher().dispatch(this.eventParams, this.appEntry, this.appId);
    }
}
