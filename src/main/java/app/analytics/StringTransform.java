/*
 * An LRU cache of up to 20 entries that loads a missing entry for a package name through
 * StringLoader.load and keeps the result.
 */
package app.analytics;

import com.google.android.gms.common.internal.Preconditions;
import androidx.collection.LruCache;

public final class StringTransform extends LruCache {
    public final StringLoader service;

    public StringTransform(StringLoader stringService, int n) {
        super(20);
        this.service = stringService;
    }

    @Override
    public final Object create(Object packageName) {
        String s = (String) packageName;
        // A null or empty package name is rejected before any load.
        Preconditions.checkNotEmpty(s);
        return StringLoader.load(service, s);
    }
}
