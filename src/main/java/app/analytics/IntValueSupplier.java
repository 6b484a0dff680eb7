/*
 * A singleton supplier whose get returns NumericFlags.getCount() narrowed to an int and boxed as
 * an Integer.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.NumericFlags;

import java.util.List;

public final class IntValueSupplier implements ValueSupplier {
    public static final IntValueSupplier INSTANCE = new IntValueSupplier();

    @Override
    public final Object get() {
        List flags = FlagsHolder.ALL_FLAGS;
        return (int) NumericFlags.getCount();
    }
}
