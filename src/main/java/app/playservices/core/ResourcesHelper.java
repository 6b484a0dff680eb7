package app.playservices.core;

import android.content.Context;
import android.content.res.Resources;

/**
 * Re-exports the flag and resource lookup of ResourceBase under this name.
 */
public abstract class ResourcesHelper extends ResourceBase {
    public static final int BASE_FLAG = ResourceBase.BASE_FLAG;

    public static Resources getResources(final Context context) {
        return ResourceBase.getResources(context);
    }
}
