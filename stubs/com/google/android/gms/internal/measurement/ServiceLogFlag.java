// Stand-in for the measurement SDK's service-log flag accessor (not served): current flag value.
package com.google.android.gms.internal.measurement;

public final class O8ou3007u3007o08 {
    public static boolean value;

    public static boolean 〇Ooo() { return value; }
}
