/*
 * A Runnable that passes its stored callback to the callback handler of the given service's
 * runtime, but only when run.
 */
package app.analytics;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class DynamiteTask implements Runnable {

    public final DynamiteCallback callback;
    public final AppMeasurementDynamiteService service;

    public DynamiteTask(AppMeasurementDynamiteService appMeasurementDynamiteService, DynamiteCallback callback) {
        this.service = appMeasurementDynamiteService;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The handler is looked up through the runtime at run time, not at construction.
        this.service.runtime.getCallbackHandler().handle(this.callback);
    }
}
