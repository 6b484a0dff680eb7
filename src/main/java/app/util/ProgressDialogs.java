/*
 * Shows a blocking progress dialog from a fixed layout and style and returns it; the caller owns
 * that dialog and must dismiss it, since nothing here does.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.solvevik.zalroza.ritto.R;

public abstract class ProgressDialogs {
    public static Dialog showProgress(Activity activity) {
        // Returning true from the listener consumes the key; other keys, such as back, pass
        // through, but setCancelable(false) stops back from closing the dialog.
        DialogInterface.OnKeyListener dialogOnKeyListener = (dialogInterface, keyCode, keyEvent) -> isBackKey(dialogInterface, keyCode, keyEvent);
        Dialog dialog = new Dialog(activity, R.style.my_dialog);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.progess_act, null);
        dialog.setOnKeyListener(dialogOnKeyListener);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    // Consumes the home and search keys
    public static boolean isBackKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        return i == KeyEvent.KEYCODE_HOME || i == KeyEvent.KEYCODE_SEARCH;
    }
}
