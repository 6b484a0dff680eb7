/*
 * Static bundle helpers: one reads a value checked against an expected class, the other stores a
 * value under the fixed key "value" in a type-specific form.
 */
package app.analytics;

import android.os.Bundle;

public abstract class BundleValues {
    public static Object getTypedValue(Bundle bundle, String key, Class clazz, Object defaultValue) {
        Object value = bundle.get(key);
        if (value == null) {
            return defaultValue;
        }
        // Subclasses pass: an Integer passes when clazz is Number, but a String where Long is
        // expected throws. A missing key or null value returns defaultValue.
        if (clazz.isAssignableFrom(value.getClass())) {
            return value;
        }
        throw new IllegalStateException(String.format("Invalid conditional user property field type. '%s' expected [%s] but was [%s]", new Object[]{key, clazz.getCanonicalName(), value.getClass().getCanonicalName()}));
    }

    public static void putValue(Bundle bundle, Object value) {
        if (value instanceof Double) {
            bundle.putDouble("value", ((Double) value).doubleValue());
        } else if (value instanceof Long) {
            bundle.putLong("value", ((Long) value).longValue());
        } else {
            bundle.putString("value", value.toString());
        }
    }
}
