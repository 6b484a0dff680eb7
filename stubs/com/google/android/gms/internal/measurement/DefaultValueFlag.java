// Stand-in for the measurement SDK's default-value flag accessor (not served): current flag value.
package com.google.android.gms.internal.measurement;

public final class u30078O8oo {
    public static boolean value;

    public static boolean 〇Ooo() { return value; }
}
