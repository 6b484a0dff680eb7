// Stand-in for the measurement SDK's value utilities (not served): null-safe equality and bundle values.
package app.analytics;

import android.os.Bundle;

public final class ValueComparator {
    public static final String[] NAMES = {"value"};

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Puts a non-null value under "value", keeping one already there unless overwrite is set. */
    public static void putValue(Object value, Bundle bundle, boolean overwrite) {
        if (value != null && (overwrite || !bundle.containsKey(NAMES[0]))) {
            BundleValues.putValue(bundle, value);
        }
    }
}
