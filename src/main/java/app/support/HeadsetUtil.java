/*
 * Queries the AudioManager's current devices to report whether a wired or Bluetooth headset is
 * attached; each check scans the list and stops at the first match.
 */
package app.support;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

public abstract class HeadsetUtil {
    /**
     * Returns false when the device list is empty.
     */
    public static boolean hasBluetoothHeadset(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        for (AudioDeviceInfo deviceInfo : audioManager.getDevices(AudioManager.GET_DEVICES_ALL)) {
            // Only SCO-type Bluetooth devices count here.
            if (deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasWiredHeadset(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        for (AudioDeviceInfo deviceInfo : audioManager.getDevices(AudioManager.GET_DEVICES_ALL)) {
            // Headphones and headsets with a microphone both count.
            if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasHeadset(Context context) {
        // Wired devices are checked first, and the Bluetooth scan runs only when none is found.
        return hasWiredHeadset(context) || hasBluetoothHeadset(context);
    }
}
