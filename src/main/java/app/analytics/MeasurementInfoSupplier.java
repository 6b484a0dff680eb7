package app.analytics;

import java.util.List;

public final class MeasurementInfoSupplier implements ValueSupplier {
  /**
   * Single shared instance, created when the class loads. The class keeps no state.
   */
  public static final MeasurementInfoSupplier INSTANCE;

  @Override
  public final Object get(){
    // Reading the list makes sure Flags is initialised first.
    List list = Flags.ALL_FLAGS;
    return com.google.android.gms.internal.measurement.AppInfoFlags.isMeasurementInfoEnabled();
  }
  static {
    INSTANCE = new MeasurementInfoSupplier();
  }
}
