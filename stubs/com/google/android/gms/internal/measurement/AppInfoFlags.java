// Stand-in for the measurement SDK's app-info flag accessors (not served): current flag values.
package com.google.android.gms.internal.measurement;

public final class u3007u3007u3007o_2 {
    public static boolean appInfo;
    public static boolean measurementInfo;

    public static boolean 〇O() { return appInfo; }
    public static boolean 〇O8() { return measurementInfo; }
}
