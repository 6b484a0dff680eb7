/*
 * Offers three AES schemes. A keystore-held GCM key under a fixed alias encrypts and decrypts
 * text, with the IV stored in front of the ciphertext. ECB decryption with a password padded to 16
 * characters reads Base64 raw resources. BouncyCastle CBC handles Base64 strings, and
 * encryptForUrl and decryptQuietly get its key and IV by unwrapping keyBytes and ivBytes with the
 * keystore key. ensureKeyStoreKey must run before the keystore methods, and keyBytes and ivBytes
 * must be set before the CBC wrappers.
 */
package app.support;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoUtil {
    /**
     * IV-prefixed GCM blob in the layout encrypt produces; the bytes of its decrypted text are the
     * CBC key and must come to 16, 24 or 32 bytes.
     */
    public static byte[] keyBytes;
    /**
     * Same layout as keyBytes; its decrypted bytes are the CBC IV and must be 16 bytes long.
     */
    public static byte[] ivBytes;

    public static void ensureKeyStoreKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // A key is generated only when the alias is absent, so repeated calls keep the existing
        // key and data encrypted with it stays readable.
        if (!keyStore.containsAlias("logintoa")) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder(
                    "logintoa",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            keyGenerator.generateKey();
        }
    }

    public static String padKey(String key) {
        int keyLength = key.length();
        if(keyLength < 16) {
            // Shorter keys are right-padded with '0', so "abc" becomes "abc0000000000000". Because
            // replace runs on the whole string, spaces inside the key also turn into '0'.
            return String.format("%-16s", key).replace(' ', '0');
        } else {
            // Longer keys are cut to their first 16 characters; a null key throws
            // NullPointerException.
            return keyLength > 16 ? key.substring(0, 16) : key;
        }
    }

    public static byte[] encrypt(String plainText) throws IOException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecretKey key = getKeyStoreKey();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed, so the cipher makes a fresh one on each call and getIV returns it.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] iv = cipher.getIV();
        byte[] encryptedText = cipher.doFinal(plainText.getBytes("UTF-8"));
        // Result layout: IV followed by the ciphertext
        byte[] combined = new byte[iv.length + encryptedText.length];
        System.arraycopy(iv, 0, combined, 0, iv.length);
        System.arraycopy(encryptedText, 0, combined, iv.length, encryptedText.length);
        return combined;
    }

    public static String decryptRawResource(Context context, int resId) {
        try {
            InputStream inputStream = context.getResources().openRawResource(resId);
            // The whole resource is read at once and must be Base64 without line breaks, since the
            // basic decoder throws on them. Any exception here or in decryption yields null.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String content = new String(buffer, "UTF-8");
            return decryptEcb(Base64.getDecoder().decode(content), "logintoa");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static SecretKey getKeyStoreKey() throws IOException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException {
        SecretKey key;
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias("logintoa")) {
            key = ((KeyStore.SecretKeyEntry)keyStore.getEntry("logintoa", null)).getSecretKey();
        } else {
            // Null when ensureKeyStoreKey has not created the key; encrypt and decryptWithKeyStore
            // then fail in cipher.init.
            key = null;
        }
        return key;
    }

    public static String encryptForUrl(String str) {
        // Null, empty or whitespace-only input returns ""; other input is encrypted untrimmed.
        if (TextUtils.isEmpty(str == null ? null : str.trim())) {
            return "";
        }
        try {
            // Base64 output can contain '+', '/' and '=', so it is percent-encoded for URLs. Any
            // exception, such as a missing keystore key, yields "".
            str = URLEncoder.encode(encryptCbc(str, decryptWithKeyStore(ivBytes).getBytes(), decryptWithKeyStore(keyBytes).getBytes()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            str = "";
        } catch (Exception e) {
            str = "";
        }
        return str;
    }

    public static String decryptWithKeyStore(byte[] encryptedData) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException,
            CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKey key = getKeyStoreKey();
        // The first 12 bytes hold the GCM IV, the rest is the ciphertext
        byte[] iv = new byte[12];
        // Input under 12 bytes makes arraycopy throw. With a 128-bit tag, a wrong key or altered
        // data makes doFinal throw AEADBadTagException.
        System.arraycopy(encryptedData, 0, iv, 0, iv.length);
        int cipherLength = encryptedData.length - 12;
        byte[] cipherText = new byte[cipherLength];
        System.arraycopy(encryptedData, 12, cipherText, 0, cipherText.length);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] plainText = cipher.doFinal(cipherText);
        return new String(plainText, "UTF-8");
    }

    public static String decryptEcb(byte[] encryptedData, String password) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        String paddedPassword = padKey(password);
        SecretKeySpec secretKey = new SecretKeySpec(paddedPassword.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] decryptedBytes = cipher.doFinal(encryptedData);
        // trim strips leading and trailing whitespace and control characters from the plaintext.
        return new String(decryptedBytes, "UTF-8").trim();
    }
    public static String decryptQuietly(String str) {
        try {
            // On any failure the input comes back unchanged, so callers cannot tell a failed
            // decryption from plaintext input.
            str = decryptCbc(str, decryptWithKeyStore(ivBytes).getBytes(), decryptWithKeyStore(keyBytes).getBytes());
        } catch (Exception e) {}
        return str;
    }
    public static String decryptCbc(String encryptedText, byte[] ivBytes, byte[] keyBytes) {
        if (TextUtils.isEmpty(encryptedText == null ? null : encryptedText.trim())) {
            return "";
        }
        String plainText;
        try {
            // Undo changes the text may have picked up when passed through a URL
            if (encryptedText.contains(" ")) {
                // Form decoding turns '+' into spaces, so spaces are mapped back to the '+' used
                // by Base64.
                encryptedText = encryptedText.replaceAll(" ", "+");
            }

            if (encryptedText.contains("%")) {
                encryptedText = URLDecoder.decode(encryptedText, "UTF-8");
            }
            // addProvider adds nothing when a provider of that name is already installed, so
            // calling it on every use does not stack copies.
            Security.addProvider(new BouncyCastleProvider());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, createIvParams(ivBytes));
            byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedText));
            plainText = new String(plainTextBytes);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure returns the text after the repairs above, not necessarily the original
            // argument.
            return encryptedText;
        }
        return plainText;
    }
    public static String encryptCbc(String plainText, byte[] ivBytes, byte[] keyBytes) {
        try {
            Security.addProvider(new BouncyCastleProvider());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, createIvParams(ivBytes));
            // getBytes uses the platform default charset, as does the String built in decryptCbc.
            byte[] cipherText = cipher.doFinal(plainText.getBytes());
            return Base64.getEncoder().encodeToString(cipherText);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure yields an empty string rather than an exception.
            return "";
        }
    }
    public static AlgorithmParameters createIvParams(byte[] iv) throws NoSuchAlgorithmException, InvalidParameterSpecException {
        AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
        // CBC needs a 16-byte IV; any other length makes cipher.init throw.
        params.init(new IvParameterSpec(iv));
        return params;
    }
}
