/*
 * Lets the user change the app passcode. On save, the typed old passcode is passed through
 * CryptoUtil.encryptForUrl and compared with the value stored in SettingsStore; the new passcode
 * is then saved if it equals its confirmation. getSavedPassword turns a missing stored value into
 * an empty string, so the comparison never sees null. When nothing is stored, the current-password
 * label and the old-passcode field are hidden. onClick handles back and save by switching on the
 * view id.
 */
package com.solvevik.zalroza.ritto.setting;

import app.support.CryptoUtil;
import app.support.ToastUtils;

import zalroza.settings.SettingsStore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevik.zalroza.ritto.R;

import app.session.BaseActivity;

public class PasswordSettingActivity extends BaseActivity implements View.OnClickListener {
    public TextView currentPasswordText;
    public EditText oldPasscodeEdit;
    public EditText newPasscodeEdit;
    public EditText confirmPasscodeEdit;
    public TextView oldPasscodeError;
    public TextView newPasscodeError;

    public SettingsStore settingsStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishIfUserChanged();
        setContentView(R.layout.passcode);
        settingsStore = new SettingsStore(this);
        TextView title = (TextView) findViewById(R.id.menu_title_text);
        title.setText(R.string.settings_passcode);
        oldPasscodeEdit = (EditText) findViewById(R.id.edit_passcode_old);
        newPasscodeEdit = (EditText) findViewById(R.id.edit_passcode_new1);
        confirmPasscodeEdit = (EditText) findViewById(R.id.edit_passcode_new2);
        oldPasscodeError = (TextView) findViewById(R.id.error_old_passcode);
        newPasscodeError = (TextView) findViewById(R.id.error_new_passcode2);
        currentPasswordText = (TextView) findViewById(R.id.tv_current_password);

        // An empty stored passcode means none has been set yet, so the old-passcode input is
        // hidden.
        if (TextUtils.isEmpty(getSavedPassword())) {
            currentPasswordText.setTextColor(getResources().getColor(R.color.press_grey));
            currentPasswordText.setVisibility(View.GONE);
            oldPasscodeEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Normalises null to "" so callers can use equals and isEmpty without a null check.
     */
    private String getSavedPassword() {
        String savedPassword = settingsStore.getSetPassword();
        if (savedPassword == null) {
            savedPassword = "";
        }

        return savedPassword;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_back:
                finish();
                break;
            case R.id.set_passcode_save:
                // 密码检验
                String oldPasscode = oldPasscodeEdit.getText().toString().trim();
                // The old entry is trimmed and put through the same transform as the stored form
                // before comparing. On a mismatch, only the old-passcode error shows, and break
                // leaves the screen open.
                oldPasscode = CryptoUtil.encryptForUrl(oldPasscode);
                String savedPassword = getSavedPassword();
                if (!oldPasscode.equals(savedPassword)) {
                    oldPasscodeError.setVisibility(View.VISIBLE);
                    newPasscodeError.setVisibility(View.GONE);
                    break;
                }

                String newPasscode,confirmedPasscode;
                newPasscode = newPasscodeEdit.getText().toString().trim();
                confirmedPasscode = confirmPasscodeEdit.getText().toString().trim();
                // Trimmed values are compared, so "1234 " and "1234" count as equal, and so do two
                // empty fields.
                if (newPasscode.equals(confirmedPasscode)) {
                    oldPasscodeError.setVisibility(View.GONE);
                    newPasscodeError.setVisibility(View.GONE);
                    findViewById(R.id.txtNew2Tip).setVisibility(View.VISIBLE);
                    // Saves the trimmed new passcode, shows a success toast and closes the screen.
                    settingsStore.setPassword(newPasscode);
                    ToastUtils.showToastAsync(this, getString(R.string.settings_login_ok),
                            Toast.LENGTH_SHORT, true, true);
                    finish();
                } else {
                    // On a mismatch, only the confirmation error stays visible and the screen
                    // remains open for another try.
                    oldPasscodeError.setVisibility(View.GONE);
                    findViewById(R.id.txtNew2Tip).setVisibility(View.GONE);
                    newPasscodeError.setVisibility(View.VISIBLE);
                    ToastUtils.showToastAsync(this, getString(R.string.save_fail),
                            Toast.LENGTH_SHORT, true, false);
                }

            break;
        }
    }
}
