/*
 * Reports the call state as a TelephonyManager constant, falling back to CALL_STATE_IDLE without
 * READ_PHONE_STATE, so callers cannot tell a missing permission from an idle line.
 */
package app.support;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

public abstract class CallStateUtil {

    public static int getCallState(Context context) {
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Logger.d("TelephoneUtil", "没有权限，返回 CALL_STATE_IDLE");
        } else {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            state = telMgr.getCallState();
            // The state is included in the log only when the feature flag is on.
            Logger.d("CallState", FeatureFlags.isEnabled() ? "CallState:" + state : "");
        }
        return state;
    }
}
