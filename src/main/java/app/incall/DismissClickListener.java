/*
 * Click handler that dismisses the fragment's door password dialog when one is set and does
 * nothing when it is null.
 */
package app.incall;

import android.view.View;

/**
 * 点击时关闭对话框
 */
public class DismissClickListener implements View.OnClickListener {
    public final InCallFragment fragment;

    public DismissClickListener(InCallFragment inCallFragment) {
        this.fragment = inCallFragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.doorPwdDialog != null) {
            fragment.doorPwdDialog.dismiss();
        }
    }
}
