/*
 * Static helpers that read and write the system clipboard's primary clip as text. Each call looks
 * up the ClipboardManager from the Context it is given.
 */
package clipboard;

import app.support.Logger;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Abstract and made only of static members, so callers use it without creating an instance.
 */
public abstract class ClipboardHelper {
    public static final String TAG = "ClipboardHelper";

    public static ClipboardManager getClipboardManager(Context context){
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static boolean hasClipText(Context context) {
        ClipboardManager clipboard = getClipboardManager(context);
        ClipData clip = clipboard.getPrimaryClip();
        // A primary clip that exists but holds zero items counts as no text.
        return clip != null && clip.getItemCount() > 0;
    }

    public static CharSequence getClipText(Context context) {
        ClipboardManager clipboard = getClipboardManager(context);
        ClipData clip = clipboard.getPrimaryClip();
        // Returns the first item coerced to text, or null when there is no clip or the clip is
        // empty. hasClipText fetches the primary clip a second time.
        return hasClipText(context) ? clip.getItemAt(0).coerceToText(context) : null;
    }

    public static void setClipText(CharSequence text, Context context) {
        // Null text is ignored. Null-pointer, illegal-state and security errors from the clipboard
        // service are logged instead of thrown.
        if (text != null) {
            try {
                ClipboardManager clipboard = getClipboardManager(context);
                ClipData clip = ClipData.newPlainText(null, text);
                clipboard.setPrimaryClip(clip);
            } catch (NullPointerException | IllegalStateException | SecurityException e) {
                Logger.w(TAG, "Clipboard bug" + e);
            }
        }

    }
}
