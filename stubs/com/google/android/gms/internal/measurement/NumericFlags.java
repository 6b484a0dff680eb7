// Stand-in for the measurement SDK's numeric flag accessors (not served): current flag values.
package com.google.android.gms.internal.measurement;

public final class NumericFlags {
    public static long count = 100;
    public static long primary;
    public static long secondary;

    public static long getCount() { return count; }
    public static long getPrimary() { return primary; }
    public static long getSecondary() { return secondary; }
}
