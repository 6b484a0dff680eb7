package app.analytics;

import com.google.android.gms.internal.measurement.ThirdFlag;

import java.util.List;

/**
 * Shared, stateless instance. Each get() call fetches the value again and caches nothing.
 */
public final class TertiaryValueSupplier implements ValueSupplier {

    public static final TertiaryValueSupplier INSTANCE = new TertiaryValueSupplier();

    @Override
    public final Object get() {
        List list = FlagsHolder.FLAGS;
        return ThirdFlag.get();
    }
}
