package app.playservices.core;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

/**
 * Re-exports the flag and resource lookup of GooglePlayServicesUtilLight under this name.
 */
public abstract class ResourcesHelper {
    public static final int BASE_FLAG = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;

    public static Resources getResources(final Context context) {
        return GooglePlayServicesUtilLight.getRemoteResource(context);
    }
}
