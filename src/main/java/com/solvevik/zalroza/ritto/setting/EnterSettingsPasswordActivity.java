/*
 * Asks for the settings passcode before SettingActivity opens. The typed text is trimmed and
 * encoded with CryptoUtil.encryptForUrl, then compared with the value SettingsStore holds, so the
 * stored passcode must be in that same encoded form. A match opens the settings and closes this
 * screen; a mismatch shows the error layout. The toolbar help icon opens a dialog with a reset
 * hint.
 */
package com.solvevik.zalroza.ritto.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.base.ZalrozaApplication;

import app.security.DialogFactory;

import app.session.BaseActivity;

import zalroza.settings.SettingsStore;

import app.support.CryptoUtil;

public class EnterSettingsPasswordActivity extends BaseActivity implements View.OnClickListener {
    public EditText passcodeInput;
    public LinearLayout passcodeErrorLayout;
    public ImageView helpButton;
    public Dialog helpDialog;

    /**
     * Turns a missing stored passcode into an empty string, so the equals call in onClick never
     * receives null.
     */
    public final String getSavedPassword() {
        SettingsStore settingsHelper = new SettingsStore(this);
        String tagInfo = settingsHelper.getSetPassword();
        if (tagInfo == null) {
            tagInfo = "";
        }

        return tagInfo;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.enter_passcode_btn:
                String password = passcodeInput.getText().toString().trim();
                //记录
                ZalrozaApplication.setLastTag(CryptoUtil.encryptForUrl(password));
                if (CryptoUtil.encryptForUrl(password).equals(getSavedPassword())) {
                    startActivity(new Intent(this, SettingActivity.class));
                    this.finish();
                } else {
                    passcodeErrorLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.set_back:
                finish();
                break;
            case R.id.imgRight:
                // The dialog is kept in a field so that its OK listener can dismiss it.
                helpDialog = DialogFactory.createDialog(this, getString(R.string.help), getString(R.string.reset_password_tip), null, getString(R.string.notify_ok), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (helpDialog != null) {
                            helpDialog.dismiss();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_settinsg_passcode);
        TextView title = (TextView) findViewById(R.id.menu_title_text);
        title.setText(R.string.enter_passcode_title);
        helpButton = findViewById(R.id.imgRight);
        helpButton.setImageResource(R.mipmap.pwd_help);
        passcodeInput = (EditText) findViewById(R.id.enter_passcode);
        passcodeErrorLayout = (LinearLayout) findViewById(R.id.passcode_error);
        helpButton.setVisibility(View.VISIBLE);
        // This activity handles the icon's clicks in onClick under R.id.imgRight.
        helpButton.setOnClickListener(this);
    }
}
