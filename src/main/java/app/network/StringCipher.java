package app.network;

import android.text.TextUtils;

import java.util.Base64;

import app.support.CryptoUtil;

/**
 * Reads the secret fields that settings databases of versions 0 and 1 kept: Base64 of AES/ECB
 * text under the padded key "logintoa". Null when the value is empty or not in that form.
 */
public abstract class StringCipher {
    public static String decrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return CryptoUtil.decryptEcb(Base64.getDecoder().decode(value), "logintoa");
        } catch (Exception e) {
            return null;
        }
    }
}
