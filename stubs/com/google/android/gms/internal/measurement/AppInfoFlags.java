// Stand-in for the measurement SDK's app-info flag accessors (not served): current flag values.
package com.google.android.gms.internal.measurement;

public final class AppInfoFlags {
    public static boolean appInfo;
    public static boolean measurementInfo;

    public static boolean isAppInfoEnabled() { return appInfo; }
    public static boolean isMeasurementInfoEnabled() { return measurementInfo; }
}
