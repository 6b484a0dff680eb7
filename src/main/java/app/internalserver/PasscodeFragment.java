/*
 * Backs a passcode-change form: onCreateView inflates the layout, wires the save button to onClick
 * and clears the form, and onClick accepts a new passcode only after the old one checks out. root
 * and settingsStore are set in onCreateView, and resetForm and onClick use both, so neither can
 * run before the view exists.
 */
package app.internalserver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solvevik.zalroza.ritto.R;

import app.support.CryptoUtil;
import app.support.ToastUtils;
import zalroza.settings.SettingsStore;

/**
 * The passcode pane of the two-pane settings: the same checks as PasswordSettingActivity, and the
 * form is reset after a save instead of closing.
 */
public class PasscodeFragment extends Fragment implements View.OnClickListener {
    public View root;
    public SettingsStore settingsStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.passcode, container, false);
        // The settings screen draws the title bar.
        root.findViewById(R.id.titleLayout).setVisibility(View.GONE);
        root.findViewById(R.id.set_passcode_save).setOnClickListener(this);
        settingsStore = new SettingsStore(getContext());
        resetForm();
        return root;
    }

    /**
     * A null from the store counts as no passcode, so callers compare against the empty string
     * instead of null.
     */
    private String getSavedPassword() {
        String savedPassword = settingsStore.getSetPassword();
        return savedPassword == null ? "" : savedPassword;
    }

    /**
     * Leading and trailing spaces are dropped, so " 1234 " and "1234" count as the same entry.
     */
    private String text(int id) {
        return ((EditText) root.findViewById(id)).getText().toString().trim();
    }

    /**
     * Empties the fields; the old-passcode field shows only while a passcode is stored.
     */
    public final void resetForm() {
        int oldVisibility = TextUtils.isEmpty(getSavedPassword()) ? View.GONE : View.VISIBLE;
        root.findViewById(R.id.tv_current_password).setVisibility(oldVisibility);
        root.findViewById(R.id.edit_passcode_old).setVisibility(oldVisibility);
        for (int id : new int[]{R.id.edit_passcode_old, R.id.edit_passcode_new1, R.id.edit_passcode_new2}) {
            ((EditText) root.findViewById(id)).setText("");
        }
    }

    @Override
    public void onClick(View v) {
        View oldError = root.findViewById(R.id.error_old_passcode);
        View newError = root.findViewById(R.id.error_new_passcode2);
        // The typed old passcode goes through CryptoUtil.encryptForUrl and is compared with the
        // value getSetPassword returns. On a mismatch only the old-passcode error shows and
        // nothing is saved.
        if (!CryptoUtil.encryptForUrl(text(R.id.edit_passcode_old)).equals(getSavedPassword())) {
            oldError.setVisibility(View.VISIBLE);
            newError.setVisibility(View.GONE);
            return;
        }
        oldError.setVisibility(View.GONE);
        String newPasscode = text(R.id.edit_passcode_new1);
        // Both new fields are compared after trimming. The second field only has to equal the
        // first, so "1234" and "1234 " match.
        if (newPasscode.equals(text(R.id.edit_passcode_new2))) {
            newError.setVisibility(View.GONE);
            // The new passcode is handed to the store after trimming. resetForm then reads the
            // store again to decide whether the old-passcode row shows.
            settingsStore.setPassword(newPasscode);
            ToastUtils.showToastAsync(getContext(), getString(R.string.settings_login_ok),
                    Toast.LENGTH_SHORT, true, true);
            resetForm();
        } else {
            // On a mismatch the fields keep their text, so the user can correct them without
            // typing everything again.
            newError.setVisibility(View.VISIBLE);
            ToastUtils.showToastAsync(getContext(), getString(R.string.save_fail),
                    Toast.LENGTH_SHORT, true, false);
        }
    }
}
