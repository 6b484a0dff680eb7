/*
 * Groups Android runtime permission names and checks or requests them for an activity.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public abstract class PermissionUtils {
    public static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Combines storage, phone state, camera, audio and the battery-optimization exemption in a
     * single request list.
     */
    public static final String[] allPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
    };

    public static boolean hasPermissions(Activity activity, String[] perms) {
        // Returns true only when every permission is granted and none needs a rationale shown; an
        // empty array returns true, and the first failing entry ends the loop.
        for (String perm : perms) {
            int ret = ActivityCompat.checkSelfPermission(activity, perm);
            if (ret != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] perms, int requestCode) {
        // Asks the system for the permissions; the answer arrives later in the activity's
        // onRequestPermissionsResult with the same requestCode.
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }
}
