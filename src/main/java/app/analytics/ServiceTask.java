/*
 * A Runnable that prepares an app entry through the host and logs it with the session params,
 * using one of two host logging methods.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.ServiceLogFlag;

public final class ServiceTask implements Runnable {

    public final AppEntry entry;
    public final ServiceHost host;
    public final EventParams params;


    public ServiceTask(ServiceHost serviceHost, AppEntry appVars, EventParams sessionInfo) {
        this.host = serviceHost;
        this.entry = appVars;
        this.params = sessionInfo;
    }

    @Override
    public final void run() {
        AppEntry preparedEntry = this.host.prepareEntry(this.entry, this.params);

        ServiceLogFlag.get();
        // The flag is read with a null app id each time the task runs. When it is on, logEvent is
        // called; otherwise logEventInternal is.
        boolean flagEnabled = host.runtime.getConfig().isEnabled(null, FlagsHolder.SERVICE_LOG_FLAG);

        if (flagEnabled) {
            host.logEvent(preparedEntry, this.params);
        } else {
            host.logEventInternal(preparedEntry, this.params);
        }
    }
}
