package app.analytics;

import com.google.android.gms.internal.measurement.o8088O00;

import java.util.List;

/**
 * Shared, stateless instance. Each get() call fetches the value again and caches nothing.
 */
public final class SecondaryValueSupplier implements ValueSupplier {

    public static final SecondaryValueSupplier INSTANCE = new SecondaryValueSupplier();

    @Override
    public final Object get() {
        List list = FlagsHolder.FLAGS;
        return o8088O00.〇O〇();
    }
}
