/*
 * Runs the welcome screen, which asks for acceptance of the terms once, then for permissions, then
 * moves on. onViewCreated calls model.start(), which either shows the privacy dialog or goes
 * straight to the permission check. Confirming the dialog saves the terms flag and runs the check.
 * Either granted permissions, a later entry or a permission result leads to navigateNext. That
 * opens the login chooser on first entry and otherwise starts a call, then finishes the activity.
 * The model must be set through onResult before the view is created.
 */
package app.welcome;

import app.support.FeatureFlags;
import app.support.Logger;
import app.util.AppUtils;
import app.util.CallLauncher;
import app.util.PermissionUtils;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.setting.LoginChooseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 提供简单的说明和登录
 */
public class WelcomeFragment extends Fragment implements WelcomeView, CompoundButton.OnCheckedChangeListener {
    /**
     * Assigned through onResult or setModel. onViewCreated and onDestroy use it without a null
     * check.
     */
    public WelcomeModel model;
    public String tag = "WelcomeFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.welcome_fragment, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        // The model decides between showing the privacy dialog and going straight to the
        // permission check.
        model.start();
    }

    public void setModel(WelcomeModel m) {
        model = m;
    }

    @Override
    public void onResult(Object model) {
        setModel((WelcomeModel) model);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        model.destroy();
    }

    /**
     * The view argument is not used. Toggling the box fires its checked-change listener.
     */
    public static void toggleCheckBox(CheckBox accept, View view) {
        accept.toggle();
    }

    /**
     * buttonView is not used. The OK button is enabled only while the box is ticked, and the
     * model's flag always follows the box.
     */
    public final void updateOkButton(TextView okButton, CompoundButton buttonView, boolean isChecked) {
        model.setReadTerms(isChecked);
        okButton.setEnabled(isChecked);
    }

    @Override
    public void showPrivacyDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.my_dialog);
        final View contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_privacy_notice_layout, null);

        final TextView txtContent = (TextView) contentView.findViewById(R.id.txt_content);
        // A German locale picks the _de links for the terms and rules. Both branches fill the same
        // five strings in the same order.
        boolean isDeLang = AppUtils.isGermanLanguage(getContext());
        txtContent.setText(Html.fromHtml(
                isDeLang ? String.format("<font color=\"#000000\">%1s</font><font color=\"#398ecd\"><a href= \"https://terms.example/use_de.html\"><u> %2s</u></a ></font><font color=\"#000000\"> %3s </font> <font color=\"#398ecd\"><a href= \"https://terms.example/rule_de.html\"><u>%4s </u></a></font><font color=\"#000000\">%5s</font>",
                                        getString(R.string.privacy_notice_content_01), getString(R.string.privacy_notice_content_term),
                                        getString(R.string.privacy_notice_content_02), getString(R.string.privacy_notice_content_privacy),
                                        getString(R.string.privacy_notice_content_03))
                        : String.format("<font color=\"#000000\">%1s</font><font color=\"#398ecd\"><a href= \"https://terms.example/use.html\"><u> %2s</u></a ></font><font color=\"#000000\"> %3s </font> <font color=\"#398ecd\"><a href= \"https://terms.example/rule.html\"><u>%4s </u></a></font><font color=\"#000000\">%5s</font>",
                                getString(R.string.privacy_notice_content_01), getString(R.string.privacy_notice_content_term),
                                getString(R.string.privacy_notice_content_02), getString(R.string.privacy_notice_content_privacy),
                                getString(R.string.privacy_notice_content_03))
        ));
        // Without LinkMovementMethod the anchor tags would not respond to taps.
        txtContent.setMovementMethod(LinkMovementMethod.getInstance());
        final TextView okButton = (TextView) contentView.findViewById(R.id.dialog_button_ok);
        // It starts disabled because the box starts unticked.
        okButton.setEnabled(false);
        final TextView cancelButton = (TextView) contentView.findViewById(R.id.dialog_button_cancel);
        final CheckBox accept = (CheckBox) contentView.findViewById(R.id.checkbox_read_rule);
        accept.setOnCheckedChangeListener(this);
        contentView.findViewById(R.id.rule_check_container).setOnClickListener(v -> toggleCheckBox(accept, v));
        // This listener keeps both the model's flag and the OK button in step with the box.
        accept.setOnCheckedChangeListener((buttonView, isChecked) -> updateOkButton(okButton, buttonView, isChecked));
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        okButton.setOnClickListener(v -> onConfirmClicked(dialog, v));
        // A non-cancelable dialog cannot be closed by back or by an outside touch, so the user
        // must pick OK or cancel.
        dialog.setCancelable(false);
        dialog.setContentView(contentView);
        dialog.show();
    }

    public final void onCancelClicked(View v) {
        // Declining the terms finishes getActivity(), so the user goes no further.
        getActivity().finish();
    }

    public final void onConfirmClicked(Dialog dialog, View v) {
        // Saves the ticked state before continuing, because the permission check may finish
        // getActivity() right away.
        model.saveTermsRead();
        checkAndRequestPermissions();
        dialog.dismiss();
    }

    @Override
    public void checkAndRequestPermissions() {
        // The list is copied into an ArrayList because Arrays.asList gives a fixed-size list, and
        // the list is edited below.
        List<String> permissionsList = new ArrayList<>(Arrays.asList(PermissionUtils.allPermissions));
        // On Android 13 and later, the two storage permissions are replaced by media-image and
        // notification permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionsList.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionsList.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionsList.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissionsList.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        String[] permissions = new String[permissionsList.size()];
        permissionsList.toArray(permissions);
        Log.d("dev", Arrays.toString(permissions));
        // Navigation goes ahead if everything is already granted, or if this is not the first
        // entry. Only a first entry that lacks any permission triggers a request.
        if (PermissionUtils.hasPermissions(getActivity(), permissions) || !model.isFirstEnter()) {
            Log.i(tag, "有权限: ");
            navigateNext();
        } else {
            Log.i(tag, "requestPermissions: ");
            // Request code 1 is the only code that onRequestPermissionsResult accepts.
            PermissionUtils.requestPermissions(getActivity(), permissions, 1);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the model's flag in step with any checkbox that has this fragment as its listener.
        model.setReadTerms(isChecked);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Other request codes, and results whose two arrays differ in length, are ignored.
        if (requestCode == 1 && permissions.length == grantResults.length) {
            // Check if all permissions are granted
            boolean isAllGranted = true;

            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    isAllGranted = false;
                    break;
                }
            }

            // isAllGranted only feeds this log line, which is printed only when the feature flag
            // is on. Navigation goes ahead whether or not every permission was granted.
            Logger.d(tag, FeatureFlags.isEnabled() ? "isAllGranted = " + isAllGranted : "");
            navigateNext();
        }
    }

    public void navigateNext() {
        // Does nothing if getActivity() is gone or already finishing.
        if(getActivity() != null && !getActivity().isFinishing()) {
            Log.i(tag,"isLogin =  " + model.isLoggedIn());
            // A first entry opens the login chooser with FROM_WELCOME_KEY set to true. A later
            // entry starts a call through CallLauncher.
            if (model.isFirstEnter()) {
                Intent intent = new Intent(getActivity(), LoginChooseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean(LoginChooseActivity.FROM_WELCOME_KEY, true);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            } else {
                CallLauncher.startCall(getActivity());
            }
            // getActivity() is finished on both paths, so going back does not return here.
            getActivity().finish();
        }
    }
}
