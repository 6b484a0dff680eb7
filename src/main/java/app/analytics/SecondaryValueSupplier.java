package app.analytics;

import com.google.android.gms.internal.measurement.NumericFlags;

import java.util.List;

/**
 * Shared, stateless instance. Each get() call fetches the value again and caches nothing.
 */
public final class SecondaryValueSupplier implements ValueSupplier {

    public static final SecondaryValueSupplier INSTANCE = new SecondaryValueSupplier();

    @Override
    public final Object get() {
        List list = FlagsHolder.FLAGS;
        return NumericFlags.getSecondary();
    }
}
