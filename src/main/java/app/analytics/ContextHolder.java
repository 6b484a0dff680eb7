package app.analytics;

import android.content.Context;

public final class ContextHolder {
    public final Context appContext;

    public ContextHolder(Context context) {
        common.Preconditions.checkNotNull(context);
        // The application context outlives any Activity, so storing it keeps none alive.
        Context applicationContext = context.getApplicationContext();
        common.Preconditions.checkNotNull(applicationContext);
        this.appContext = applicationContext;
    }
}
