/*
 * Decides once, at construction, whether data collection is on. A boolean stored under a fixed key
 * in private preferences wins; otherwise the same key in the app's manifest meta-data is used;
 * otherwise the answer is true. The preferences live in device-protected storage under a file name
 * built from persistenceKey, so each key gets its own store. isEnabled only returns the cached
 * result, and nothing shown reads it again.
 */
package datacollection;

import app.location.api.Publisher;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Contains logic for determining whether or not data collection is enabled. */
public class DataCollectionConfig {

  private static final String DEFAULT_ENABLED_PROPERTY_NAME =
      "firebase_data_collection_default_enabled";

  public final Publisher publisher;
  public final Context context;
  public final SharedPreferences preferences;

  public boolean enabled;

  public DataCollectionConfig(Context context, String persistenceKey, Publisher publisher) {
    this.context = getAppContext(context);
    // Two configs built with the same persistenceKey read the same preferences file.
    preferences =
        this.context.getSharedPreferences(
            "com.google.firebase.common.prefs:" + persistenceKey, Context.MODE_PRIVATE);
    this.publisher = publisher;
    enabled = loadEnabledFlag();
  }

  public static Context getAppContext(Context context) {
    return ContextCompat.createDeviceProtectedStorageContext(context);
  }

  /**
   * The true default given to getBoolean is never used, because contains has already been checked.
   */
  public final boolean loadEnabledFlag() {
    return preferences.contains(DEFAULT_ENABLED_PROPERTY_NAME)
            ? preferences.getBoolean(DEFAULT_ENABLED_PROPERTY_NAME, true)
            : readManifestEnabled();
  }

  /** Returns whether data collection is enabled. */
  public synchronized boolean isEnabled() {
    return enabled;
  }

  /**
   * A missing package or an absent meta-data key yields true. Only NameNotFoundException is
   * caught; other exceptions reach the caller.
   */
  public final boolean readManifestEnabled() {
    try {
      PackageManager packageManager = context.getPackageManager();
      if (packageManager != null) {
        ApplicationInfo applicationInfo =
            packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        if (applicationInfo != null
            && applicationInfo.metaData != null
            && applicationInfo.metaData.containsKey(DEFAULT_ENABLED_PROPERTY_NAME)) {
          return applicationInfo.metaData.getBoolean(DEFAULT_ENABLED_PROPERTY_NAME);
        }
      }
    } catch (PackageManager.NameNotFoundException e) { }
    return true;
  }
}
