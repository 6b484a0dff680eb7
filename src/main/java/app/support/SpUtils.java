package app.support;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SpUtils {

    /**
     * Stores the value encrypted under an encrypted key.
     */
    public static void saveValue(Context context,String fileName, String value) {
        // ivBytes and keyBytes are fixed, so the same name always encrypts to the same stored key;
        // readValue depends on this.
        String encodeKey = CryptoUtil.encryptForUrl(fileName);
        String encodeValue = CryptoUtil.encryptForUrl(value);
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(encodeKey, encodeValue);
            editor.apply();
        }
    }

    public static SharedPreferences getPrefs(Context context) {
        // Mode 0 is MODE_PRIVATE. The file name is the package name plus "_config".
        return context != null ? context.getSharedPreferences(getAppPackage(context) + "_config", 0) : null;
    }

    public static String getAppPackage(Context context) {
        if (context != null) {
            try {
                return context.getPackageName();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Falls back to a fixed name when context is null or getPackageName throws.
        return "com.example.app";
    }

    /**
     * Returns the stored value as it was saved, still encrypted.
     */
    public static String readValue(Context context,String fileName) {
        String encodeKey = CryptoUtil.encryptForUrl(fileName);
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            // A missing entry and a null context both give "".
            String encodedValue = prefs.getString(encodeKey, "");
            return encodedValue;
        }
        return "";
    }
    /**
     * Stores the value encrypted under the key name + suffix.
     */
    public static void saveValueWithSuffix(Context context,String name,String suffix,String value) {
        // This is plain concatenation, so ("ab", "c") and ("a", "bc") share one key.
        String fileName = name + suffix;
        saveValue(context,fileName,value);
    }
    /**
     * Returns the stored, still encrypted value for the key name + suffix.
     */
    public static String getValue(Context context,String name,String suffix){
        // Must concatenate exactly as saveValueWithSuffix does, or it will not find that method's
        // entries.
        String fileName = name + suffix;
        return readValue(context,fileName);
    }
}
