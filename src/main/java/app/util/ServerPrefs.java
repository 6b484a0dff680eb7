/*
 * Reads and writes server entries in the "interanl_flag" preferences file; missing entries read as
 * an empty string.
 */
package app.util;

import app.support.CryptoUtil;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class ServerPrefs {
    public static String getExServer(Context context) {
        return context.getSharedPreferences("interanl_flag", 0).getString("exserver", "");
    }

    public static void setExServer(Context context, String str) {
        // The value is stored encrypted, and getExServer returns it as stored, without decrypting.
        String strEncryptForUrl = CryptoUtil.encryptForUrl(str);
        SharedPreferences.Editor edit = context.getSharedPreferences("interanl_flag", 0).edit();
        edit.putString("exserver", strEncryptForUrl);
        edit.apply();
    }

    public static String getDomainServer(Context context) {
        return context.getSharedPreferences("interanl_flag", 0).getString("domainserver", "");
    }
}
