package app.storage;

import android.content.Context;

/**
 * The operator this install serves. Its type picks the call screen's title: 1 and 2 the plain
 * title, 3 the partner title.
 */
public class StorageProvider {
    public static StorageProvider instance;
    public int type = 1;

    public static synchronized StorageProvider getProvider(Context context) {
        if (instance == null) {
            instance = new StorageProvider();
        }
        return instance;
    }

    public int getType() {
        return type;
    }
}
