package com.solvevik.zalroza.ritto.callui;

import app.incall.CallActivity;

/**
 * The call screen on tablets (CallLauncher picks it when AppContext.isTablet is true).
 */
public class TabletCallActivity extends CallActivity {
}
