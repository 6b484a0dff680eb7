/*
 * Shows a dialog supplied through newInstance inside a fragment and passes cancel events on to an
 * optional listener. When no dialog was supplied, onCreateDialog falls back to a single empty
 * AlertDialog built from the host activity.
 */
package app.playservices.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

public class ErrorDialogFragment extends DialogFragment {
    public Dialog dialog = null;

    public DialogInterface.OnCancelListener cancelListener = null;

    public ErrorDialogFragment() {

    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        // Without a listener, a cancel is simply ignored here.
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        if (this.dialog == null) {
            // With no supplied dialog, the fragment stops treating itself as a dialog;
            // checkNotNull throws if the fragment is not attached to an activity.
            this.setShowsDialog(false);
            if (this.defaultDialog == null) {
                this.defaultDialog = new AlertDialog.Builder((Context) Preconditions.checkNotNull(this.getActivity())).create();
            }
            // The fallback is created once and reused on later calls.
            return this.defaultDialog;
        }
        return this.dialog;
    }

    public static ErrorDialogFragment newInstance(final Dialog dialog, final DialogInterface.OnCancelListener cancelListener) {
        final ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
        final Dialog dialog2 = (Dialog) Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Clears listeners already set on the dialog; cancels then reach this fragment, which
        // forwards them to cancelListener.
        dialog2.setOnCancelListener(null);
        dialog2.setOnDismissListener(null);
        errorDialogFragment.dialog = dialog2;
        if (cancelListener != null) {
            errorDialogFragment.cancelListener = cancelListener;
        }
        return errorDialogFragment;
    }

    public Dialog defaultDialog;
}
