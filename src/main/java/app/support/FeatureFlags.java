/*
 * Process-wide static switches. enabled decides whether other classes log detailed text or an
 * empty string, and debug selects console logging and disables log encryption. isTablet classifies
 * the screen by its smallest width.
 */
package app.support;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public abstract class FeatureFlags {
    public static boolean debug;
    public static boolean enabled = true;

    public static final boolean isEnabled() {
        return enabled;
    }

    public static final boolean isDebug() {
        return debug;
    }

    /**
     * Debug builds write the engine's log to the console and log in plain text; others encrypt.
     */
    public static boolean isConsoleLogEnabled() {
        return debug;
    }

    public static boolean isLogEncryptionEnabled() {
        return !debug;
    }

    public static boolean isTablet(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float screenWidth = dm.widthPixels / dm.density;
        float screenHeight = dm.heightPixels / dm.density;
        // Pixels divided by density give dp: 1080x1920 at density 3 is 360x640 dp, and 360 is
        // below 600, so the result is false.
        int smallestWidth = (int) Math.min(screenWidth, screenHeight);
        return smallestWidth >= 600;
    }

    public static void setEnabled(boolean enabled) {
        FeatureFlags.enabled = enabled;
    }

    public static void setDebug(boolean debug) {
        FeatureFlags.debug = debug;
    }
}
