/*
 * Builds and shows a two-button message dialog from a fixed layout and returns it. Texts and
 * listeners are wired crosswise. The dialog_button_ok view shows rightButtonText and runs
 * rightButtonClickListener without closing the dialog. The dialog_button_cancel view shows
 * leftButtonText, runs leftButtonClickListener and then dismisses. The two static helpers are the
 * bodies of these clicks.
 */
package dialog;

import com.solvevik.zalroza.ritto.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class DialogHelper {

    /**
     * Runs the listener, if there is one, with the button as its argument, then dismisses in
     * finally. A null or throwing listener therefore still closes the dialog.
     */
    public static void clickAndDismiss(View.OnClickListener listener, TextView textView,
            Dialog dialog, View view) {
        try {
            if (listener != null) {
                listener.onClick(textView);
            }
        } catch (Exception e) {
            // A failing listener must not keep the dialog open.
        } finally {
            dialog.dismiss();
        }
    }

    /**
     * Unlike clickAndDismiss, this leaves the dialog open and lets any exception from the listener
     * propagate to the click dispatch.
     */
    public static void clickAndNotify(View.OnClickListener listener, TextView textView,
            View view) {
        if (listener != null) {
            listener.onClick(textView);
        }
    }

    public static Dialog createDialog(Context context,
            String title,
            String content,
            String leftButtonText, String rightButtonText,
            boolean canCancel,
            final View.OnClickListener leftButtonClickListener,
            final View.OnClickListener rightButtonClickListener,
            DialogInterface.OnShowListener showListener,
            DialogInterface.OnDismissListener dismissListener) {
        final Dialog dialog = new Dialog(context, R.style.my_dialog);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.my_dialog_layout, null);
        TextView titleContentTextView = (TextView) layout.findViewById(R.id.title);
        if (TextUtils.isEmpty(title)) {
            titleContentTextView.setVisibility(View.GONE);
        } else {
            titleContentTextView.setText(title);
        }

        TextView tv = (TextView) layout.findViewById(R.id.dialog_text_content);

        // With empty content, the text view keeps whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(content)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(content);
        }
        TextView leftTextView = (TextView) layout.findViewById(R.id.dialog_button_ok);
        TextView rightTextView = (TextView) layout.findViewById(R.id.dialog_button_cancel);
        LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.dialog_line);
        View viewButtonLeft = layout.findViewById(R.id.dialog_button_line);

        // Only when both texts are null is the whole button row hidden and the content recoloured.
        // Two empty strings fall to the next branch and hide only dialog_button_cancel.
        if (leftButtonText == null && rightButtonText == null) {
            tv.setTextColor(context.getResources().getColor(R.color.bg_green_shadow));
            linearLayout.setVisibility(View.GONE);
            leftTextView.setVisibility(View.GONE);
            rightTextView.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(leftButtonText)) {
            rightTextView.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(rightButtonText)) {
            leftTextView.setVisibility(View.GONE);
        }

        // The divider between the buttons shows only when both texts are non-empty.
        if (TextUtils.isEmpty(leftButtonText) || TextUtils.isEmpty(rightButtonText)) {
            viewButtonLeft.setVisibility(View.GONE);
        }

        // Example: leftButtonText "Cancel" and rightButtonText "OK" put "OK" on dialog_button_ok
        // and "Cancel" on dialog_button_cancel.
        leftTextView.setText(rightButtonText);
        rightTextView.setText(leftButtonText);

        rightTextView.setOnClickListener(view ->
                clickAndDismiss(leftButtonClickListener, rightTextView, dialog, view));

        leftTextView.setOnClickListener(view ->
                clickAndNotify(rightButtonClickListener, leftTextView, view));

        // The listeners are set before show(), so the show listener is already attached when this
        // dialog appears.
        dialog.setCancelable(canCancel);
        dialog.setContentView(layout);
        dialog.setOnShowListener(showListener);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        return dialog;
    }
}
