/*
 * Collects a server address, user name, password and encryption password and hands them to
 * ServerLoginPresenterImpl for login. Values cross that boundary in encrypted form: submitServer
 * encrypts each field with CryptoUtil.encryptForUrl, and saveSettings decrypts with decryptQuietly
 * before filling the fields. Save first goes through checkPermission for READ_PHONE_STATE.
 * Submission then runs directly, or from onPermissionGranted once the permission is granted.
 * onCreate binds every view before building the presenter, and onDestroy releases the presenter
 * and any showing progress dialog.
 */
package com.solvevik.zalroza.ritto.setting;

import app.support.CryptoUtil;
import app.support.ToastUtils;

import app.security.DialogFactory;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevik.zalroza.ritto.R;

import app.internalserver.ServerLoginPresenter;
import app.internalserver.ServerLoginPresenterImpl;
import app.internalserver.ServerLoginView;

import app.util.AppUtils;
import app.util.CallLauncher;
import app.util.ProgressDialogs;

import app.session.BaseActivity;

/**
 * Server login form. ServerLoginPresenterImpl drives validation and login and reports back through
 * the ServerLoginView callbacks below.
 */
public class ServerConnectActivity extends BaseActivity implements ServerLoginView, View.OnClickListener {
    public TextView titleText;
    public EditText serverAddrEdit;
    public EditText nameEdit;
    public EditText pwdEdit;
    public EditText encryptionEdit;
    public Button resultButton;
    public TextView resultText;
    public View resultLayout;

    public ServerLoginPresenter presenter;
    /**
     * Created on first showProgress and reshown afterwards rather than rebuilt.
     */
    public Dialog loadingDialog;
    /**
     * Holds the error dialog so a second one is not opened while it is showing.
     */
    public Dialog bindDialog;          //提示设备绑定
    /**
     * Holds the log-agreement dialog for the same one-at-a-time check.
     */
    public Dialog confirmDialog;

    public TextView saveText;
    /**
     * True when the extras carry LoginChooseActivity.FROM_WELCOME_KEY; it decides where
     * navigateToMain navigates.
     */
    public boolean fromLoginChoose = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishIfUserChanged();
        setContentView(R.layout.activity_server_login);

        findViewById(R.id.set_back).setOnClickListener(view -> onBackClicked(view));

        titleText = (TextView) findViewById(R.id.menu_title_text);

        serverAddrEdit = (EditText) findViewById(R.id.edit_serveraddr);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        pwdEdit = (EditText) findViewById(R.id.edit_pwd);
        encryptionEdit = (EditText) findViewById(R.id.edit_encryption);
        resultButton = (Button) findViewById(R.id.edit_server_result_iv);
        resultText = (TextView) findViewById(R.id.edit_server_result_tv);
        resultLayout = findViewById(R.id.edit_server_result);
        saveText = findViewById(R.id.set_server_save);

        // With no extras, fromLoginChoose stays false and navigateToMain takes the settings route.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromLoginChoose = bundle.getBoolean(LoginChooseActivity.FROM_WELCOME_KEY,false);
        }

        // Runs after every view field is bound, so presenter callbacks such as setTitle and
        // saveSettings find non-null views.
        initPresenter();
        presenter.initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        // Dismisses a still-showing progress dialog so it does not outlive the activity's window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * getExtras may yield null when the intent carries none, and the presenter receives that null
     * as is. init runs here, before onCreate calls initView.
     */
    public final void initPresenter() {
        Bundle bundle = null;
        if (getIntent() != null) {
            bundle = getIntent().getExtras();
        }

        presenter = new ServerLoginPresenterImpl(this, bundle, this);
        presenter.init();
    }

    @Override
    public void setPresenter(ServerLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public void showProgress() {
        // The first call builds and shows the dialog through ProgressDialogs; later calls reshow
        // the same instance.
        if (loadingDialog == null) {
            loadingDialog = ProgressDialogs.showProgress(this);
        } else {
            loadingDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showResult(String result, boolean success) {
        // On success, the presenter schedules the move to the main screen and the back arrow is
        // disabled so the user cannot leave meanwhile. In both cases the result panel is hidden
        // and the message is shown as a long toast with the success flag.
        if (success) {
            presenter.scheduleMainRedirect();
        }

        if (success) { // can not go back
            findViewById(R.id.set_back).setEnabled(false);
        }

        resultLayout.setVisibility(View.GONE);

        ToastUtils.showToastAsync(this, result, Toast.LENGTH_LONG, true, success);
    }

    @Override
    public void navigateToMain() {
        // Coming from the login chooser, this starts the call screen and leaves this activity
        // open. Otherwise it re-enables save, opens SettingActivity and closes this screen.
        if (fromLoginChoose) {
            CallLauncher.startCallActivity(this, true);
        } else {
            saveText.setEnabled(true);
            startActivity(new Intent(this, SettingActivity.class));

            finish();
        }
    }

    /**
     * Exactly one of each pair of hints is visible: the error tip when the field is in error, the
     * tip otherwise. The same rule holds for the user name and password below.
     */
    @Override
    public void setServerError(boolean isError) {
        findViewById(R.id.txtServerTip).setVisibility(isError ? View.GONE : View.VISIBLE);
        findViewById(R.id.txtServerErrorTip).setVisibility(!isError ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setUserNameError(boolean isError) {
        findViewById(R.id.txtUserNameTip).setVisibility(isError ? View.GONE : View.VISIBLE);
        findViewById(R.id.txtUserNameErrorTip).setVisibility(!isError ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setPasswordError(boolean isError) {
        findViewById(R.id.txtPwdTip).setVisibility(isError ? View.GONE : View.VISIBLE);
        findViewById(R.id.txtPwdErrorTip).setVisibility(!isError ? View.GONE : View.VISIBLE);
    }

    @Override
    public void saveSettings(String serverAddr, String userName, String userPwd, String encryptionPwd) {
        // The presenter passes stored values still encrypted; each is decrypted for display in its
        // field.
        serverAddrEdit.setText(CryptoUtil.decryptQuietly(serverAddr));
        nameEdit.setText(CryptoUtil.decryptQuietly(userName));
        pwdEdit.setText(CryptoUtil.decryptQuietly(userPwd));
        encryptionEdit.setText(CryptoUtil.decryptQuietly(encryptionPwd));
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.set_server_save:
                // If checkPermission returns false, nothing is submitted here; onPermissionGranted
                // submits once the permission is granted.
                if (checkPermission()) {
                    submitServer();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public String getPermission() {
        // Supplies READ_PHONE_STATE, with the label from getPermissionLabel, to the inherited
        // permission handling for this screen.
        return android.Manifest.permission.READ_PHONE_STATE;
    }

    @Override
    public String getPermissionLabel() {
        return getString(R.string.permission_read_phone_state);
    }

    @Override
    public void onPermissionGranted() {
        // Runs the base handling first, then the submission that the save click deferred.
        super.onPermissionGranted();
        submitServer();
    }

    public final void submitServer() {
        // Text is taken untrimmed, each field is encrypted on its own, and the four are passed in
        // the same order as the saveSettings parameters.
        String ip = serverAddrEdit.getText().toString();
        ip = CryptoUtil.encryptForUrl(ip);

        String name = nameEdit.getText().toString();
        name = CryptoUtil.encryptForUrl(name);

        String pwd = pwdEdit.getText().toString();
        pwd = CryptoUtil.encryptForUrl(pwd);

        String encryptionPwd = encryptionEdit.getText().toString();
        encryptionPwd = CryptoUtil.encryptForUrl(encryptionPwd);

        presenter.login(ip, name, pwd, encryptionPwd);
    }

    @Override
    public void showError(String str) {
        // Only one error dialog at a time: a message that arrives while one is showing is dropped.
        if (bindDialog != null && bindDialog.isShowing()) {
            return;
        }

        bindDialog = DialogFactory.createDialog(this, null, str, null,
            getString(R.string.bind_dialog_ok), null, v -> onBindOkClick(v));
    }

    /**
     * OK only dismisses the error dialog; it changes no login state.
     */
    public final void onBindOkClick(View v) {
        if (bindDialog != null) {
            bindDialog.dismiss();
        }
    }

    @Override
    public void showLogAgreementDialog() {
        // If the agreement dialog is already showing, the call returns without creating another.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        confirmDialog = DialogFactory.createDialog(this, null,
            AppUtils.getSubmitHint(), getString(R.string.submit_decline),
            getString(R.string.submit_accept),
            v -> onDeclineClick(v), v -> onAcceptClick(v));
    }

    /**
     * Decline reports the log agreement declined; only accept dismisses the dialog here.
     */
    public final void onDeclineClick(View v) {
        presenter.submitLogAgreement(false);
    }

    /**
     * Accept reports consent to the presenter before dismissing the dialog.
     */
    public final void onAcceptClick(View v) {
        presenter.submitLogAgreement(true);

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

}
