package app.analytics;

import com.google.android.gms.internal.measurement.NumericFlags;

import java.util.List;

/**
 * Shared, stateless instance. Each get() call fetches the value again and caches nothing.
 */
public final class PrimaryValueSupplier implements ValueSupplier {

    public static final PrimaryValueSupplier INSTANCE = new PrimaryValueSupplier();

    @Override
    public final Object get() {
        List list = FlagsHolder.FLAGS;
        return NumericFlags.getPrimary();
    }
}
