// Stand-in for the measurement SDK's service-log flag accessor (not served): current flag value.
package com.google.android.gms.internal.measurement;

public final class ServiceLogFlag {
    public static boolean value;

    public static boolean get() { return value; }
}
