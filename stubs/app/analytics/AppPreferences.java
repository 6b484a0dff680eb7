// Stand-in for the measurement SDK's preference store (not served): the flags and times it keeps.
package app.analytics;

import android.content.SharedPreferences;

public class AppPreferences {
    public final SharedPreferences preferences;
    public final BooleanPreference appBackgrounded;
    public final LongPreference sessionTimeout;

    public AppPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
        appBackgrounded = new BooleanPreference(this, "app_backgrounded", false);
        sessionTimeout = new LongPreference("session_timeout", 1800000L);
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public final class LongPreference {
        public final String key;
        public final long defaultValue;

        LongPreference(String key, long defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public void setValue(long value) {
            preferences.edit().putLong(key, value).apply();
        }

        public long getValue() {
            return preferences.getLong(key, defaultValue);
        }
    }
}
