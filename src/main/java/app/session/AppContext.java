/*
 * Stores the Application and a tablet flag, set by init when the screen_type integer resource
 * exceeds 1.
 */
package app.session;

import android.app.Application;

import com.solvevik.zalroza.ritto.R;

public abstract class AppContext {
    public static boolean isTablet;
    public static Application application = null;

    public static void init(Application appCtx) {
        application = appCtx;
        isTablet = appCtx.getResources().getInteger(R.integer.screen_type) > 1;
    }
}
