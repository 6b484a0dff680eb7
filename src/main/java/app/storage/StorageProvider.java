package app.storage;

import android.content.Context;

import zalroza.settings.SettingsStore;

/**
 * Which server provides the current account: type 1 the internal (LAN) server, 2 an external one.
 */
public class StorageProvider {
    public final SettingsStore store;

    public StorageProvider(Context context) {
        store = new SettingsStore(context);
    }

    public static StorageProvider getProvider(Context context) {
        return new StorageProvider(context);
    }

    public int getType() {
        return store.isLastLoginLan() ? 1 : 2;
    }
}
