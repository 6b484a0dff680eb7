package app.analytics;

import android.content.Context;
import android.os.BaseBundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.u30070o_2;

/**
 * Holds app identity and settings for a measurement session, copied from the optional remote
 * config at construction.
 */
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
    public u30070o_2 config;

    public AppInfo(Context context, u30070o_2 remoteAppConfig, Long sessionId) {
        Preconditions.checkNotNull(context);
        // Keeps the application context rather than the one passed in, so no short-lived context
        // is retained.
        Context applicationContext = context.getApplicationContext();
        Preconditions.checkNotNull(applicationContext);
        this.context = applicationContext;
        this.sessionId = sessionId;
        // With no config, only context and session id are set; enabled stays true and the rest
        // stay null or zero.
        if (remoteAppConfig != null) {
            this.config = remoteAppConfig;
            this.appId = remoteAppConfig.Oo;
            this.appName = remoteAppConfig.O〇80Oo0O;
            this.packageName = remoteAppConfig.oo0〇OO〇O8;
            this.enabled = remoteAppConfig.OO〇8;
            this.firstOpenTime = remoteAppConfig.〇00oOOo;
            this.appInstanceId = remoteAppConfig.O〇o8ooOo〇;
            BaseBundle bundle = remoteAppConfig.o0o8〇;
            if (bundle != null) {
                // Stays null when the config has no bundle; a bundle without the key gives true.
                this.dataCollectionDefaultEnabled = bundle.getBoolean("dataCollectionDefaultEnabled", true);
            }
        }
    }
}
