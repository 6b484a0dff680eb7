package app.analytics;

import com.google.android.gms.internal.measurement.VersionFlag;

import java.util.List;

public final class VersionSupplier implements ValueSupplier {
  /**
   * Single shared instance, created when the class loads. The class keeps no state.
   */
  public static final VersionSupplier INSTANCE;

  @Override
  public final Object get(){
    // Reading the list makes sure Flags is initialised first.
    List list = Flags.ALL_FLAGS;
    return VersionFlag.get();
  }
  static {
    INSTANCE = new VersionSupplier();
  }
}
