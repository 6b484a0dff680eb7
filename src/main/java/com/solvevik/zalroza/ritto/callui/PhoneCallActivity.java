package com.solvevik.zalroza.ritto.callui;

import app.incall.CallActivity;

/**
 * The call screen on phones (CallLauncher picks it when AppContext.isTablet is false).
 */
public class PhoneCallActivity extends CallActivity {
}
