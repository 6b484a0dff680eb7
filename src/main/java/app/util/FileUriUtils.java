/*
 * Turns a File into a shareable Uri, preferring a FileProvider content Uri whose permission flags
 * are added to the intent or granted to the app's own package, and falling back to a plain file
 * Uri.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public abstract class FileUriUtils {
    public static boolean useFileProvider() {
        return true;
    }

    public static Uri getUri(Context context, File file, Intent intent) {
        return getUriWithFlags(context, file, intent, 3);
    }

    public static Uri fromFileSafe(File file) {
        try {
            // Any Throwable, such as one from a null file, gives Uri.EMPTY instead of an
            // exception.
            return Uri.fromFile(file);
        } catch (Throwable unused) {
            return Uri.EMPTY;
        }
    }

    public static Uri getUriWithFlags(Context context, File file, Intent intent, int i) {
        Uri parse;
        if (useFileProvider()) {
            try {
                // If the provider rejects the file, the file Uri is returned at once and no
                // permission flags are added or granted.
                parse = FileProvider.getUriForFile(context, "com.solvevik.fileprovider.ritto", file);
            } catch (Throwable unused) {
                return fromFileSafe(file);
            }
            if (intent != null) {
                intent.addFlags(i);
            } else {
                context.grantUriPermission(context.getPackageName(), parse, i);
            }
        } else {
            parse = fromFileSafe(file);
        }
        return parse;
    }
}
