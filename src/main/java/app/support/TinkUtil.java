package app.support;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import cryptoconfig.CryptoRegistry;
import keyset.ClearKeyIo;
import keyset.Encryptor;
import keyset.JsonKeyReader;
import keyset.JsonKeyWriter;
import keyset.KeysetHolder;
import keytemplates.Templates;

public class TinkUtil {
    public static TinkUtil instance = null;
    public KeysetHolder keysetHandle;
    public String keysetPath;

    /**
     * The context is used only on the first call, to locate the keyset file.
     */
    public static synchronized TinkUtil getInstance(Context context) {
        if(instance == null) {
            instance = new TinkUtil(context);
        }
        return instance;
    }
    /**
     * Registration runs before any keyset work; a failure is only printed, and later calls then
     * fail on their own.
     */
    public TinkUtil(Context context) {
        long start = System.currentTimeMillis();
        try {
            CryptoRegistry.register();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        this.keysetPath = context.getFilesDir() + "/my_keyset.json";
        initKeyset();
        Logger.d("TinkUtil", FeatureFlags.isEnabled() ? "TintUtil init： "+ (System.currentTimeMillis() - start) : "");
    }

    /**
     * Returns null if no keyset is available or encryption fails. Output uses Base64.DEFAULT,
     * which wraps lines and ends with a newline.
     */
    public String encrypt(String str) {
        String s = null;
        Encryptor aead = getAead();
        byte[] ctx = null;
        if(aead != null) {
            try {
                // Uses the platform default charset and no associated data, so decryption must
                // match both.
                ctx = aead.encrypt(str.getBytes(), null);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        if(ctx != null) {
            s = Base64.encodeToString(ctx, Base64.DEFAULT);
        }
        return s;
    }

    public final Encryptor getAead() {
        KeysetHolder handle = readKeysetHandle();
        Encryptor aead = null;
        if(handle != null) {
            try {
                aead = (Encryptor) handle.getPrimitive(Encryptor.class);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        return aead;
    }

    /**
     * An existing keyset file is always preferred; a new key is generated only when none can be
     * read.
     */
    public final void initKeyset() {
        KeysetHolder handle = readKeysetHandle();
        if(handle == null) {
            try {
                handle = KeysetHolder.generateNew(Templates.DEFAULT);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
            if(handle != null) {
                try {
                    ClearKeyIo.write(handle, JsonKeyWriter.withFile(new File(keysetPath)));
                    // Cached only after the write succeeds, so a failed write leaves the cache
                    // null and the file is read again on the next call.
                    this.keysetHandle = handle;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the cached handle, otherwise reads the file; on failure returns null and keeps the
     * cache empty so the next call retries.
     */
    public final KeysetHolder readKeysetHandle() {
        KeysetHolder handle = keysetHandle;
        if(handle == null) {
            try {
                handle = ClearKeyIo.read(JsonKeyReader.withFile(new File(keysetPath)));
                keysetHandle = handle;
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                handle = null;
            } catch (IOException e) {
                e.printStackTrace();
                handle = null;
            }
        }

        return handle;
    }
}
