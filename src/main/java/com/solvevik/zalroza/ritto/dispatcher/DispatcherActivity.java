package com.solvevik.zalroza.ritto.dispatcher;

import android.app.Activity;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import app.util.CallLauncher;

/**
 * Target of the door-call notifications: removes the tapped notification ("notification_id") and
 * opens the app on the call screen.
 */
public class DispatcherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManagerCompat.from(this).cancel(getIntent().getIntExtra("notification_id", 0));
        CallLauncher.startCall(this);
        finish();
    }
}
