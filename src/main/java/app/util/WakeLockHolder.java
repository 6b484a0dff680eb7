/*
 * Holds a screen wake lock that turns the screen on and keeps it bright until release is called.
 */
package app.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class WakeLockHolder {

    public KeyguardManager.KeyguardLock keyguardLock = null;// 解锁
    public PowerManager.WakeLock wakeLock = null;// 唤醒屏幕

    public void release() {
        if (wakeLock != null) {
            wakeLock.release();
            // Setting the field to null makes a second release a no-op.
            wakeLock = null;
        }
    }

    public void acquire(Context context) {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Wiser door:SimpleTimer");
        // acquire is called with no timeout, so the lock holds until release.
        wakeLock.acquire();
    }
}
