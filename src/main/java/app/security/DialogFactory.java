/*
 * Builds a dialog with a title, content and two buttons by forwarding to DialogHelper.
 */
package app.security;

import dialog.DialogHelper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public abstract class DialogFactory {

    public static Dialog createDialog(Context context, String title, String content, String positiveText,
                                   String negativeText, View.OnClickListener positiveClickListener, View.OnClickListener negativeClickListener) {
       // The remaining DialogHelper arguments are fixed: false for the boolean and null for the
       // last two.
       return DialogHelper.createDialog(context, title, content, positiveText, negativeText,
                false, positiveClickListener, negativeClickListener, null, null);

    }

}
