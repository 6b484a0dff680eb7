/*
 * Detects device traits from a system property read through reflection and from the build
 * manufacturer.
 */
package app.util;

import android.os.Build;

public abstract class DeviceCheck {
    public static boolean isEmui() {
        boolean result = false;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            // Any failure, such as a missing class or an empty or non-numeric property that
            // parseInt rejects, ends in the catch and yields false; only levels above 5 count.
            if (Integer.parseInt((String) cls.getDeclaredMethod("get", String.class).invoke(cls, "ro.build.hw_emui_api_level")) > 5) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isHuawei() {
        String str = Build.MANUFACTURER;
        // A null or empty manufacturer gives false, and the comparison ignores case.
        return str != null && str.length() > 0 && str.toLowerCase().equals("huawei");
    }
}
