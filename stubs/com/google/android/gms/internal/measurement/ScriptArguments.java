// Stand-in for the measurement SDK interpreter's argument helpers (not served): argument count check and number to int.
package com.google.android.gms.internal.measurement;

import java.util.List;

public final class ScriptArguments {
    public static void checkMinCount(String name, int min, List args) {
        if (args.size() < min) {
            throw new IllegalArgumentException(name + " requires at least " + min + " parameters");
        }
    }

    public static int toInt(double value) {
        return Double.isNaN(value) || Double.isInfinite(value) ? 0 : (int) (long) value;
    }
}
