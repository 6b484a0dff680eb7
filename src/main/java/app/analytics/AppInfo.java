/*
 * Holds the settings an app instance starts with: the application context, an optional session id,
 * and identity and enablement values copied from an optional config. Without a config, the string
 * fields stay null, firstOpenTime stays zero and enabled stays true.
 */
package app.analytics;

import android.content.Context;
import android.os.BaseBundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.InitializationParams;

public final class AppInfo {
    public String appId;
    public String appInstanceId;
    public String appName;
    public final Context context;
    public long firstOpenTime;
    public final Long sessionId;
    public String packageName;

    public Boolean dataCollectionDefaultEnabled;
    public boolean enabled = true;
    public InitializationParams config;

    public AppInfo(Context context, InitializationParams remoteAppConfig, Long sessionId) {
        Preconditions.checkNotNull(context);
        // The application context is stored, not the caller's context, and both must be non-null.
        Context applicationContext = context.getApplicationContext();
        Preconditions.checkNotNull(applicationContext);
        this.context = applicationContext;
        this.sessionId = sessionId;
        if (remoteAppConfig != null) {
            this.config = remoteAppConfig;
            this.appId = remoteAppConfig.appId;
            this.appName = remoteAppConfig.appName;
            this.packageName = remoteAppConfig.packageName;
            this.enabled = remoteAppConfig.enabled;
            this.firstOpenTime = remoteAppConfig.firstOpenTime;
            this.appInstanceId = remoteAppConfig.appInstanceId;
            BaseBundle bundle = remoteAppConfig.extras;
            // dataCollectionDefaultEnabled stays null when the config has no extras bundle; when
            // extras exist but lack the key, it becomes true.
            if (bundle != null) {
                this.dataCollectionDefaultEnabled = bundle.getBoolean("dataCollectionDefaultEnabled", true);
            }
        }
    }
}
