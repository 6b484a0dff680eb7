// Stand-in for the vendor's Md5Tools (not served): AES text to Base64 and back under one shared random key, and a Base64 chunk decoder that appends to a file.
package com.dpower.schneider.common;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Md5Tools {
    /** The random the AES key is made of: its first 16 characters, padded with '0'. */
    public static String aesRandom = "";

    public static synchronized void setAesRandom(String random, int len) {
        aesRandom = random.substring(0, len);
    }

    /** Makes a fresh 16-digit random and takes it as the key. */
    public static synchronized String GetAesRandom() {
        SecureRandom random = new SecureRandom();
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            digits.append(random.nextInt(10));
        }
        return aesRandom = digits.toString();
    }

    public static synchronized Cipher cipher(int mode) throws Exception {
        String key = (aesRandom + "0000000000000000").substring(0, 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    /** "" when it fails. */
    public static synchronized String AesEncode2Base64(String text, int len) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE)
                    .doFinal(text.substring(0, len).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /** The text AesEncode2Base64 made under the same key, or null. */
    public static synchronized String Base642AesDecode(String base64, int len) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(base64.substring(0, len))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Appends the decoded bytes to the file; returns their count, or 0 when it fails. */
    public static int Base64Decode(String path, String base64, int len) {
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            byte[] bytes = Base64.getDecoder().decode(base64.substring(0, len));
            out.write(bytes);
            return bytes.length;
        } catch (Exception e) {
            return 0;
        }
    }
}
