// Stand-in for the measurement SDK's third flag accessor (not served): current flag value.
package com.google.android.gms.internal.measurement;

public final class ThirdFlag {
    public static boolean value;

    public static boolean get() { return value; }
}
