/*
 * Wraps one boolean key in the SharedPreferences of an AppPreferences object, reading it lazily
 * once and then caching it in memory.
 */
package app.analytics;

import android.content.SharedPreferences;

import com.google.android.gms.common.internal.Preconditions;

public final class BooleanPreference {

    public final String key;
    public boolean loaded;
    public final AppPreferences preferences;
    public final boolean defaultValue;
    public boolean value;

    public BooleanPreference(AppPreferences measurementPrefs, String key, boolean defaultValue) {
        this.preferences = measurementPrefs;
        Preconditions.checkNotEmpty(key);
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * The value is written asynchronously with apply() and cached at once. loaded is not set here,
     * so a later first getValue reads storage, which already holds the applied value.
     */
    public final void setValue(boolean value) {
        SharedPreferences.Editor editor = this.preferences.getSharedPreferences().edit();
        editor.putBoolean(this.key, value);
        editor.apply();
        this.value = value;
    }

    public final boolean getValue() {
        // Only the first call reads storage; later calls return the cached value.
        if (!this.loaded) {
            this.loaded = true;
            this.value = this.preferences.getSharedPreferences().getBoolean(this.key, this.defaultValue);
        }
        return this.value;
    }
}
