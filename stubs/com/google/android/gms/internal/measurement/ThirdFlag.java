// Stand-in for the measurement SDK's third flag accessor (not served): current flag value.
package com.google.android.gms.internal.measurement;

public final class O08u3007OO {
    public static boolean value;

    public static boolean O8〇oO8〇88() { return value; }
}
