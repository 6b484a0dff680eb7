/*
 * Resource lookups that find the package owning the app's resources, or read a string resource by
 * name, returning null instead of throwing when it is absent.
 */
package app.analytics;

import android.content.Context;
import android.content.res.Resources;

import app.playservices.core.ResourceIds;

public abstract class ResourceUtils {
    public static String getAppPackageName(Context context) {
        String packageName;
        try {
            // The package is taken from a known resource id, and if that id cannot be resolved,
            // the context's own package name is used.
            packageName = context.getResources().getResourcePackageName(ResourceIds.common_google_play_services_unknown_issue);
        } catch (Resources.NotFoundException e) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    public static final String getStringByName(String name, Resources resources, String packageName) {
        int identifier = resources.getIdentifier(name, "string", packageName);
        // getIdentifier returns 0 when the package has no string of that name, and that case
        // returns null without a lookup.
        if (identifier != 0) {
            String value = null;
            try {
                value = resources.getString(identifier);
            } catch (Resources.NotFoundException e) {
            }
            return value;
        }
        return null;
    }
}
