/*
 * Null-safe equality: true when both refer to the same object or both are null, otherwise the
 * result of a.equals(b).
 */
package app.support;

import androidx.annotation.Nullable;

public abstract class ObjectUtils {
    public static boolean equal(@Nullable Object a, @Nullable Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
