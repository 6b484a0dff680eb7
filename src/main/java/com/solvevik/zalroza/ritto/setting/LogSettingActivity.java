/*
 * Lets the user accept or decline log submission for the stored WAN account. onCreate sets lock
 * only for a non-LAN login with login enabled and both user name and password stored. In that case
 * accept starts from whether that user rejected logs before. While lock is false, each tap only
 * shows a toast asking to connect to the server first. Otherwise each tap updates the two check
 * icons and sends the choice through AppUtils.submitAgreement.
 */
package com.solvevik.zalroza.ritto.setting;

import app.support.ToastUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevik.zalroza.ritto.R;

import app.session.BaseActivity;

import zalroza.settings.AccountInfo;
import zalroza.settings.SettingsStore;

import app.util.AppUtils;

public class LogSettingActivity extends BaseActivity implements View.OnClickListener {
    public ImageView acceptIcon, declineIcon;
    public SettingsStore settingsHelper;
    /**
     * The current choice: the accept icon carries the check mark when true, the decline icon when
     * false.
     */
    public boolean accept = false;
    /**
     * True only when onCreate found a usable WAN account; onClick does nothing else until it is
     * set.
     */
    public boolean lock = false;

    private void initToolbar() {
        TextView title = (TextView) findViewById(R.id.menu_title_text);
        title.setText(R.string.main_menu_log_setting);
        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogSettingActivity.this.finish();
            }
        });
    }
    /**
     * Exactly one icon shows the check mark; the other is set to a transparent color.
     */
    public final void updateIcons() {
        acceptIcon.setImageResource(accept ? R.mipmap.ring_select : R.color.transparent);
        declineIcon.setImageResource(accept ? R.color.transparent : R.mipmap.ring_select);
    }
    @Override
    public void onClick(View v) {
        if(!lock) {
            ToastUtils.showToastResId(this, R.string.log_connection_tip_to_connect_server_first, Toast.LENGTH_SHORT);
            return;
        }
        switch (v.getId()) {
            case R.id.layoutAccept:
                accept = true;
                updateIcons();
                // Submitted on every tap, including a tap on the choice already selected.
                AppUtils.submitAgreement(settingsHelper, this, accept);
                break;
            case R.id.layoutDecline:
                accept = false;
                updateIcons();
                AppUtils.submitAgreement(settingsHelper, this, accept);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_settings);
        initToolbar();

        acceptIcon = findViewById(R.id.ivAgree);
        declineIcon = findViewById(R.id.ivDecline);

        TextView contentText = findViewById(R.id.tx_content);
        contentText.setText(AppUtils.getSubmitHint());
        findViewById(R.id.layoutAccept).setOnClickListener(this);
        findViewById(R.id.layoutDecline).setOnClickListener(this);

        settingsHelper = new SettingsStore(this);
        boolean isLanLogin = settingsHelper.isLastLoginLan();
        AccountInfo info = settingsHelper.getWanCredentials();
        boolean isLogin = settingsHelper.isLoginEnabled();
        // The setting can only be changed with a stored WAN account
        if(!isLanLogin && isLogin && !TextUtils.isEmpty(info.password) && !TextUtils.isEmpty(info.userName)) {
            lock = true;
            accept = !AppUtils.isUserRejectedLog(this, info.userName);
        }
        // Runs even when lock stays false, so the decline icon is checked by default.
        updateIcons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
