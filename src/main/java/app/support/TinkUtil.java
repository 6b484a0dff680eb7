/*
 * Keeps one Tink AES-256-GCM keyset in a JSON file under the app's files directory and encrypts
 * strings with it to Base64 text. The constructor registers Tink, then initKeyset loads the file
 * or, failing that, generates and writes a new keyset. readKeysetHandle caches the handle in
 * keysetHandle, so later encrypt calls reuse it. Errors are printed and become null results rather
 * than exceptions.
 */
package app.support;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import com.google.crypto.tink.config.TinkConfig;
import com.google.crypto.tink.CleartextKeysetHandle;
import com.google.crypto.tink.Aead;
import com.google.crypto.tink.aead.AeadFactory;
import com.google.crypto.tink.JsonKeysetReader;
import com.google.crypto.tink.JsonKeysetWriter;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.aead.AeadKeyTemplates;

public class TinkUtil {
    public static TinkUtil instance = null;
    public KeysetHandle keysetHandle;
    public String keysetPath;

    /**
     * Lazily builds one shared instance from the first Context passed; contexts from later calls
     * are ignored.
     */
    public static synchronized TinkUtil getInstance(Context context) {
        if(instance == null) {
            instance = new TinkUtil(context);
        }
        return instance;
    }
    public TinkUtil(Context context) {
        long start = System.currentTimeMillis();
        try {
            // Registration must come before keyset parsing and primitive creation, since Tink
            // resolves key types through its registry.
            TinkConfig.register();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        this.keysetPath = context.getFilesDir() + "/my_keyset.json";
        initKeyset();
        Logger.d("TinkUtil", FeatureFlags.isEnabled() ? "TintUtil init： "+ (System.currentTimeMillis() - start) : "");
    }

    public String encrypt(String str) {
        // Returns null when no Aead can be built or encryption fails.
        String s = null;
        Aead aead = getAead();
        byte[] ctx = null;
        if(aead != null) {
            try {
                // No associated data is bound, and the plaintext bytes use the platform default
                // charset.
                ctx = aead.encrypt(str.getBytes(), null);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        if(ctx != null) {
            // Base64.DEFAULT output breaks lines with newlines.
            s = Base64.encodeToString(ctx, Base64.DEFAULT);
        }
        return s;
    }

    public final Aead getAead() {
        KeysetHandle handle = readKeysetHandle();
        Aead aead = null;
        if(handle != null) {
            try {
                aead = AeadFactory.getPrimitive(handle);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        return aead;
    }

    public final void initKeyset() {
        KeysetHandle handle = readKeysetHandle();
        // Any read failure, whether a missing file or unparsable content, leads to a new keyset
        // that replaces the file's contents.
        if(handle == null) {
            try {
                handle = KeysetHandle.generateNew(AeadKeyTemplates.AES256_GCM);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
            if(handle != null) {
                try {
                    CleartextKeysetHandle.write(handle, JsonKeysetWriter.withFile(new File(keysetPath)));
                    // Cached only after a successful write, so a failed write leaves keysetHandle
                    // null and the next read tries the file again.
                    this.keysetHandle = handle;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final KeysetHandle readKeysetHandle() {
        KeysetHandle handle = keysetHandle;
        if(handle == null) {
            try {
                handle = CleartextKeysetHandle.read(JsonKeysetReader.withFile(new File(keysetPath)));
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
