// Stand-in for the measurement SDK's version flag accessor (not served): current flag value.
package com.google.android.gms.internal.measurement;

public final class O88O08 {
    public static boolean value;

    public static boolean 〇Ooo() { return value; }
}
