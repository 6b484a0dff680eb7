package app.analytics;

import com.google.android.gms.internal.measurement.DefaultValueFlag;

import java.util.List;

public final class DefaultValueSupplier implements ValueSupplier {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final DefaultValueSupplier INSTANCE = new DefaultValueSupplier();

    @Override
    public final Object get() {
        // Reads the flag list so that its holder class is loaded first.
        List list = FlagsHolder.FLAG_LIST;
        return DefaultValueFlag.get();
    }
}
