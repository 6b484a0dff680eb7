package app.analytics;

import common.Preconditions;
import collection.BaseTransform;

public final class StringTransform extends BaseTransform {
    public final StringLoader service;

    public StringTransform(StringLoader stringService, int n) {
        super(20);
        this.service = stringService;
    }

    /**
     * The key must be non-empty; null or empty fails before loading.
     */
    @Override
    public final Object transform(Object packageName) {
        String s = (String) packageName;
        Preconditions.checkNotEmpty(s);
        return StringLoader.load(service, s);
    }
}
