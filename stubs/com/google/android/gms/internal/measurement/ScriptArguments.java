// Stand-in for the measurement SDK interpreter's argument helpers (not served): argument count check and number to int.
package com.google.android.gms.internal.measurement;

import java.util.List;

public final class ooOOu30070oOu3007_2 {
    public static void 〇〇(String name, int min, List args) {
        if (args.size() < min) {
            throw new IllegalArgumentException(name + " requires at least " + min + " parameters");
        }
    }

    public static int 〇Ooo(double value) {
        return Double.isNaN(value) || Double.isInfinite(value) ? 0 : (int) (long) value;
    }
}
