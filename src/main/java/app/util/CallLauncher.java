/*
 * Starts the call screen, choosing a tablet or phone activity from AppContext.isTablet, and can
 * bring the calling activity's own screen forward again.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;

import com.solvevik.zalroza.ritto.callui.PhoneCallActivity;
import com.solvevik.zalroza.ritto.callui.TabletCallActivity;

import app.session.AppContext;

public abstract class CallLauncher {
    public static void startCall(Activity activity) {
        startCallActivity(activity, false);
    }

    public static void startCallActivity(Activity activity, boolean clearTask) {
        Intent intent = new Intent();
        if (AppContext.isTablet) {
            intent.setClass(activity, TabletCallActivity.class);
        } else {
            intent.setClass(activity, PhoneCallActivity.class);
        }
        if (clearTask) {
            // setFlags replaces any flags already on the intent with this fixed value, which is
            // applied only when clearTask is true.
            intent.setFlags(268468224);
        }
        activity.startActivity(intent);
    }

    /**
     * A door station rings: brings the running call screen to the front.
     */
    public static void onIncomingCall(Activity activity) {
        // A null activity is ignored; REORDER_TO_FRONT brings an existing instance of the same
        // class forward instead of stacking another.
        if (activity != null) {
            activity.startActivity(new Intent(activity, activity.getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }
}
