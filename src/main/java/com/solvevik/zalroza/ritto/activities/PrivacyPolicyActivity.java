/*
 * Shows a web page under a title. Both the page address and the title come from the starting
 * intent, and the back control only finishes the screen.
 */
package com.solvevik.zalroza.ritto.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvevik.zalroza.ritto.R;

import app.session.BaseActivity;

/**
 * Shows the page of extra "url" (terms, privacy notice, a licence) under extra "title".
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        ((TextView) findViewById(R.id.menu_title_text)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.set_back).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.policy_web);
        String url = getIntent().getStringExtra("url");
        // With no "url" extra the page is never loaded, so the screen shows only its title and an
        // empty WebView.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
