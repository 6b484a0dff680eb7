package com.solvevik.zalroza.ritto.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.solvevik.zalroza.ritto.R;

import app.session.BaseActivity;
import zalroza.settings.SettingsStore;

/**
 * The door-key screen: stores the key entered for the server last logged in to and returns
 * RESULT_OK, after which the call screen opens the door with it. Extra "showError" tells that the
 * last key was wrong.
 */
public class EditLockPwdActivity extends BaseActivity implements View.OnClickListener {
    public EditText doorKeyInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_lock_pwd);
        doorKeyInput = findViewById(R.id.door_key);
        findViewById(R.id.door_key_error).setVisibility(
                getIntent().getBooleanExtra("showError", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.door_key_ok).setOnClickListener(this);
        findViewById(R.id.set_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.door_key_ok) {
            String doorKey = doorKeyInput.getText().toString().trim();
            if (TextUtils.isEmpty(doorKey)) return;
            SettingsStore settings = new SettingsStore(this);
            settings.setEncryption(settings.isLastLoginLan(), doorKey);
            setResult(RESULT_OK);
        }
        finish();
    }
}
