/*
 * Maps a stored ringtone choice to a raw sound resource and its name. The choice is an index kept
 * encrypted in preferences under "ringtone"; ringtoneResIds and ringtoneNames are parallel arrays,
 * so each index must name the same sound in both, and the two must stay equal in length.
 */
package app.util;

import app.support.CryptoUtil;
import app.support.SpUtils;

import android.content.Context;
import android.text.TextUtils;

import com.solvevik.zalroza.ritto.R;

public abstract class RingtoneUtils {

    public static final int[] ringtoneResIds = new int[]{
        R.raw.n_01_doorbell_100,
            R.raw.n_02_acc_guitar_01,
            R.raw.n_04_class_100,
            R.raw.n_05_e_piano_120,
            R.raw.n_07_harfe_100,
            R.raw.n_11_vibra_100,
            R.raw.n_ritto_3_klang_gong,
            R.raw.n_ritto_ton1,
            R.raw.n_ritto_ton4,
            R.raw.n_s_des_sound
    };

    public static final String[] ringtoneNames = new String[]{
            "n_01_doorbell_100", "n_02_acc_guitar_01", "n_04_class_100", "n_05_e_piano_120", "n_07_harfe_100", "n_11_vibra_100",
            "n_ritto_3_klang_gong", "n_ritto_ton1", "n_ritto_ton4", "n_s_des_sound"};

    public static String getRingtoneName(Context context) {
        return ringtoneNames[getRingtoneIndex(context)];
    }

    public static int getRingtoneIndex(Context context) {
        String decryptQuietly = CryptoUtil.decryptQuietly(SpUtils.readValue(context, "ringtone"));

        // A missing or unreadable value fails parseInt and falls back to 0, the first sound.
        int ringtoneIndex = 0;
        try {
            ringtoneIndex = Integer.parseInt(decryptQuietly);
        } catch (Exception ex) {
        }
        return ringtoneIndex;
    }

    public static int getRingtoneResId(Context context) {
        return ringtoneResIds[getRingtoneIndex(context)];
    }

    public static boolean isValidRingtone(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        // Matching is exact and case-sensitive against the names list.
        for (int i = 0; i < ringtoneNames.length; ++i) {
            if (ringtoneNames[i].equals(name)) {
                return true;
            }
        }

        return false;
    }
}
