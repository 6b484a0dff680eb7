/*
 * Shows a form for a server address, user name, password and encryption value, and sends it to a
 * presenter as a login. Values come in through saveSettings, either from the presenter or from a
 * QR scan result. On save, each value is encrypted before being passed to presenter.login. The
 * presenter field is assigned only through setPresenter, and it must be set before onViewCreated
 * runs. readArguments should run before onCreate so that savedBundle reaches the presenter.
 */
package app.internalserver;

import app.support.CryptoUtil;
import app.support.FeatureFlags;
import app.support.Logger;
import app.support.ObjectUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvevik.zalroza.ritto.R;

import app.util.AppUtils;
import app.util.ProgressDialogs;
import app.util.QrScanUtils;

/**
 * The fragment is both the presenter's view and the click listener for the scan and save buttons,
 * so onClick tells them apart by view id.
 */
public class InternalServerFragment extends Fragment implements ServerLoginView, View.OnClickListener {

    /**
     * Kept across calls so showLogAgreementDialog can see whether an agreement dialog is already
     * on screen and avoid opening a second one.
     */
    public AlertDialog confirmDialog;
    /**
     * Set by readArguments, possibly to null, and handed to the presenter in onCreate; if
     * readArguments was never called, the presenter receives null.
     */
    public Bundle savedBundle;
    /**
     * Changes only when readArguments receives a non-null bundle; otherwise it keeps its default
     * of false.
     */
    public boolean isInternal;
    /**
     * Dereferenced in onViewCreated, showResult, the agreement dialog buttons, onDestroyView and
     * the save click, so it must be set before any of these run.
     */
    public ServerLoginPresenter presenter;

    /**
     * Created on the first showProgress call and reused after that; onDestroyView dismisses it if
     * it exists.
     */
    public Dialog progressDialog;

    public EditText serverAddressInput;
    public EditText nameInput;
    public EditText passwordInput;
    public EditText encryptionInput;

    public TextView internalServerView;

    public View resultView;
    public Button resultIconButton;
    public TextView resultTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new presenter is not stored here; this fragment only gets a reference through
        // setPresenter.
        new ServerLoginPresenterImpl(getActivity(), savedBundle, this).init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_internal_server, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both buttons report to onClick, which switches on the view id.
        view.findViewById(R.id.scan_qr_code).setOnClickListener(this);
        view.findViewById(R.id.set_server_save).setOnClickListener(this);
        internalServerView = (TextView)view.findViewById(R.id.edit_internal_server);
        serverAddressInput = (EditText)view.findViewById(R.id.edit_serveraddr);
        nameInput = (EditText)view.findViewById(R.id.edit_name);
        passwordInput = (EditText)view.findViewById(R.id.edit_pwd);
        encryptionInput = (EditText)view.findViewById(R.id.edit_encryption);

        resultView = view.findViewById(R.id.edit_server_result);
        resultIconButton = view.findViewById(R.id.edit_server_result_iv);
        resultTextView = (TextView) view.findViewById(R.id.edit_server_result_tv);



        // Runs after every view field is bound, so presenter callbacks such as saveSettings
        // and setInternalServerText find non-null views. The presenter field must already be set
        // through setPresenter by this point.
        presenter.initView();

    }


    @Override
    public void setInternalServerText(String text) {
        internalServerView.setText(text);
    }

    @Override
    public void showResult(String message, boolean success) {

        // Both branches set the icon and text colour; the message text and visibility are applied
        // afterwards, the same way for both.
        if (success) {
            resultIconButton.setBackgroundResource(R.drawable.png_success);
            resultTextView.setTextColor(getResources().getColor(R.color.bg_green));
            // A redirect is scheduled only on success; a failed login leaves the form on screen so
            // the user can edit it.
            presenter.scheduleMainRedirect();
        } else {
            resultIconButton.setBackgroundResource(R.drawable.png_error);
            resultTextView.setTextColor(Color.RED);
        }
        resultTextView.setText(message);
        resultView.setVisibility(View.VISIBLE);

    }

    /**
     * Left empty; loading is shown through showProgress and hideProgress instead.
     */
    @Override
    public void setLoading(boolean loading) {
    }


    @Override
    public void setPresenter(ServerLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTitle(String title) {
        getActivity().setTitle(title);
    }

    @Override
    public void showError(String message) {
        // A null listener means pressing OK just closes the dialog.
        new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(getString(R.string.bind_dialog_ok), null).show();
    }

    /**
     * As on ServerConnectActivity: the error tip shows while the field is in error, the tip
     * otherwise.
     */
    @Override
    public void setServerError(boolean isError) {
        showErrorTip(R.id.txtServerTip, R.id.txtServerErrorTip, isError);
    }

    @Override
    public void setUserNameError(boolean isError) {
        showErrorTip(R.id.txtUserNameTip, R.id.txtUserNameErrorTip, isError);
    }

    @Override
    public void setPasswordError(boolean isError) {
        showErrorTip(R.id.txtPwdTip, R.id.txtPwdErrorTip, isError);
    }

    /**
     * Exactly one of the two tips is visible at a time: isError true shows the error tip and hides
     * the normal one. getView() is only non-null between onCreateView and onDestroyView, so this
     * must be called inside that window.
     */
    private void showErrorTip(int tipId, int errorTipId, boolean isError) {
        getView().findViewById(tipId).setVisibility(isError ? View.GONE : View.VISIBLE);
        getView().findViewById(errorTipId).setVisibility(isError ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is torn down together with the view, and an open progress dialog is
        // dismissed so it does not outlive the view.
        presenter.destroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showLogAgreementDialog() {
        // A new dialog is built only if none exists yet or the previous one has closed; a second
        // request while the dialog is showing does nothing.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(AppUtils.getSubmitHint())
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.submit_accept),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    presenter.submitLogAgreement(true);
                                }
                            })
                    .setNegativeButton(getString(R.string.submit_decline),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    presenter.submitLogAgreement(false);
                                }
                            });
            confirmDialog = builder.create();
            confirmDialog.show();
        }
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void saveSettings(String serverAddressInput, String nameInput, String passwordInput, String encryptionInput) {
        Logger.d("kestrel", FeatureFlags.isEnabled() ? "server=" + serverAddressInput + " user=" + nameInput : "");

        // The presenter hands stored values in encrypted form, a scan in plain text;
        // decryptQuietly gives plain text for both.
        this.serverAddressInput.setText(CryptoUtil.decryptQuietly(serverAddressInput));
        this.nameInput.setText(CryptoUtil.decryptQuietly(nameInput));
        this.passwordInput.setText(CryptoUtil.decryptQuietly(passwordInput));
        this.encryptionInput.setText(CryptoUtil.decryptQuietly(encryptionInput));

    }

    @Override
    public void setSaveEnabled(boolean enable) {
    }

    /**
     * isInternal becomes true only when the bundle's "isInternal" string matches
     * String.valueOf(true), which is "true". For example, a missing key or "false" both give
     * false.
     */
    public void readArguments(Bundle savedInstanceState) {
        savedBundle = savedInstanceState;
        if (savedInstanceState != null) {
            isInternal = ObjectUtils.equal(savedInstanceState.getString("isInternal"),
                    String.valueOf(true));
        }
    }


    @Override
    public void showProgress() {
        // The first call creates the dialog through ProgressDialogs; later calls show the same
        // instance again.
        if (progressDialog == null) {
            progressDialog = ProgressDialogs.showProgress(getActivity());
        } else {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        // The isShowing check makes hideProgress a no-op when nothing is on screen, including when
        // no dialog was ever created.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onAutoLoginChanged(boolean autoLogin) {
    }

    @Override
    public void navigateToMain() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_qr_code:
                Intent qrCodeIntent = QrScanUtils.buildScanIntent(getActivity());
                // request code 2 marks the QR scan result in onActivityResult
                startActivityForResult(qrCodeIntent, 2);
                break;
            case R.id.set_server_save:
                // Every field is encrypted with encryptForUrl before the presenter sees it;
                // saveSettings does the reverse with decryptQuietly when filling the inputs.
                String ipUrl = CryptoUtil.encryptForUrl(serverAddressInput.getText().toString());
                String username = CryptoUtil.encryptForUrl(nameInput.getText().toString());
                String password = CryptoUtil.encryptForUrl(passwordInput.getText().toString());
                String encryption = CryptoUtil.encryptForUrl(encryptionInput.getText().toString());
                presenter.login(ipUrl, username, password, encryption);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            // A cancelled scan or any result other than RESULT_OK leaves the inputs unchanged.
            if (resultCode == Activity.RESULT_OK) {
                BaseBundle bundle = QrScanUtils.parseQrResult(data);
                // The scan's server, userName, password and doorKey values fill the address, name,
                // password and encryption inputs, in that order.
                saveSettings(bundle.getString("server"), bundle.getString("userName"), bundle.getString("password"), bundle.getString("doorKey"));
            }
        }
    }

}
