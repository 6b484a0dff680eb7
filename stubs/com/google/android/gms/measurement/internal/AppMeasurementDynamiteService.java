// Stand-in for the measurement SDK's dynamite service (not served): its runtime records dispatches and callbacks.
package com.google.android.gms.measurement.internal;

import app.analytics.AppEntry;
import app.analytics.DynamiteCallback;

import com.google.android.gms.internal.measurement.BundleReceiver;

import java.util.ArrayList;
import java.util.List;

public class AppMeasurementDynamiteService {
    public final Runtime runtime = new Runtime();

    public static final class Runtime {
        public final List<Object[]> dispatched = new ArrayList<>();
        public final List<DynamiteCallback> callbacks = new ArrayList<>();

        public Runtime getDispatcher() { return this; }
        public Runtime getCallbackHandler() { return this; }

        public void dispatch(BundleReceiver receiver, AppEntry entry, String appId) {
            dispatched.add(new Object[]{receiver, entry, appId});
        }

        public void handle(DynamiteCallback callback) {
            callbacks.add(callback);
        }
    }
}
