/*
 * Entry screen for connecting to a server, either by scanning a QR code or by entering data by
 * hand; both paths end in ServerConnectActivity. The isFromWelcome extra read in onCreate chooses
 * the layout. From the welcome flow it asks for a battery optimization exemption, hides the title
 * bar and offers a skip to the call screen; otherwise it shows a titled page. The scan result
 * returns in onActivityResult with request code 1, becomes a Bundle and is passed on only when it
 * holds a userName.
 */
package com.solvevik.zalroza.ritto.setting;

import app.support.SpUtils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.solvevik.zalroza.ritto.R;

import app.session.BaseActivity;

import app.util.AppUtils;
import app.util.CallLauncher;
import app.util.QrScanUtils;

public class LoginChooseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key read in onCreate and written into every bundle that startServerConnect sends.
     */
    public static String FROM_WELCOME_KEY = "isFromWelcome";
    public boolean fromWelcome = false;

    public final void onBackClicked (View view) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one startScanner uses; other results are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bundle bundle;
            // Without SCAN_RESULT text the connection data is read from separate extras; otherwise
            // the raw scan result is handed to QrScanUtils.parseQrResult.
            if (data.getStringExtra("SCAN_RESULT") == null
                    || data.getStringExtra("SCAN_RESULT").length() == 0) {
                bundle = new Bundle();
                String userName = data.getStringExtra("userName");
                String server = data.getStringExtra("server");
                String password = data.getStringExtra("password");
                String doorKey = data.getStringExtra("doorKey");
                bundle.putString("userName", userName);
                bundle.putString("server", server);
                bundle.putString("password", password);
                bundle.putString("doorKey", doorKey);
                bundle.putBoolean(FROM_WELCOME_KEY, fromWelcome);
            } else {
                bundle = QrScanUtils.parseQrResult(data);
            }

            // Results with no userName key start nothing.
            if (bundle.containsKey("userName")) {
                startServerConnect(bundle);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_up:
                // onPermissionGranted below also calls startScanner, which covers the case where
                // the permission is granted after this check.
                if (checkPermission()) {
                    startScanner();
                }
                break;
            case R.id.btn_down:
                // A tap that AppUtils.isClickAllowed rejects opens nothing.
                if(!AppUtils.isClickAllowed()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean(FROM_WELCOME_KEY, fromWelcome);
                startServerConnect(bundle);
                break;
            case R.id.txtTip:
                AppUtils.openUrl(this, "https://portal.example/");
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishIfUserChanged();
        setContentView(R.layout.activity_server_choose);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromWelcome = extras.getBoolean(FROM_WELCOME_KEY, false);
        }

        // Only the welcome flow requests the battery exemption and offers the skip link.
        if (fromWelcome) {
            requestBatteryOptimizationExemption();
            findViewById(R.id.titleLayout).setVisibility(View.GONE);
            findViewById(R.id.accountLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.txtWelcome).setVisibility(View.VISIBLE);
            findViewById(R.id.txtSkip).setOnClickListener(view -> skipLogin(view));
        } else {
            findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.accountLayout).setVisibility(View.GONE);
            findViewById(R.id.txtWelcome).setVisibility(View.GONE);
            TextView title = (TextView) findViewById(R.id.menu_title_text);
            title.setText(R.string.server_connection);
        }
        ((TextView) findViewById(R.id.btn_up)).setText(R.string.settings_connect_scan);
        ((TextView) findViewById(R.id.btn_down)).setText(R.string.add_manually);

        // The two string resources fill the placeholders of an HTML snippet, black text followed
        // by an underlined link; LinkMovementMethod makes that link respond to taps.
        String privacyText = String.format("<font color=\"#000000\">%1s </font><font color=\"#398ecd\"><a href= \"https://portal.example/\"><u>%2s</u></a></font>", getString(R.string.welcome_tip_02), getString(R.string.welcome_tip_03));
        TextView textView = (TextView) findViewById(R.id.txtTip);
        textView.setText(Html.fromHtml(privacyText));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.set_back).setOnClickListener(view -> onBackClicked(view));
    }

    public final void skipLogin(View view) {
        // Marks the first start as done before the call screen opens, without any server
        // connection.
        SpUtils.saveValue(this, "first_enter", Boolean.toString(false));
        CallLauncher.startCallActivity(this, true);
    }

    public final void startServerConnect(Bundle bundle) {
        Intent intent = new Intent(this, ServerConnectActivity.class);
        // Overwrites any isFromWelcome already in the bundle with the current field, so parsed QR
        // results carry the flag too.
        bundle.putBoolean(FROM_WELCOME_KEY, fromWelcome);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public String getPermission() {
        // The camera is needed by the QR scanner; getPermissionLabel gives its name for the user.
        return Manifest.permission.CAMERA;
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        startScanner();
    }

    @Override
    public String getPermissionLabel() {
        return getString(R.string.permission_camera);
    }

    public final void startScanner() {
        Intent scanQr = QrScanUtils.buildScanIntent(this);
        startActivityForResult(scanQr, 1);
    }

    public final void requestBatteryOptimizationExemption() {
        Intent intent = new Intent();
        String packageName = getPackageName();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        boolean isIgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(packageName);
        // The system dialog opens only when the app is not yet exempt, so an exempt app is never
        // asked again.
        if (!isIgnoringBatteryOptimizations) {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        }
    }
}
