// Stand-in for the measurement SDK's numeric flag accessors (not served): current flag values.
package com.google.android.gms.internal.measurement;

public final class o8088O00 {
    public static long count = 100;
    public static long primary;
    public static long secondary;

    public static long O8〇oO8〇88() { return count; }
    public static long 〇o08o() { return primary; }
    public static long 〇O〇() { return secondary; }
}
