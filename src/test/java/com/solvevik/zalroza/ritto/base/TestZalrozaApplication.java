package com.solvevik.zalroza.ritto.base;

import app.support.CryptoUtil;
import app.support.ForegroundTracker;
import app.support.TinkUtil;
import keystore.AndroidKeyStoreStub;
import zalroza.settings.LocalStatusDatabase;

/**
 * Robolectric starts this in place of ZalrozaApplication: it installs the device keystore
 * stand-in and starts each test as a fresh process would.
 */
public class TestZalrozaApplication extends ZalrozaApplication {
    @Override
    public void onCreate() {
        AndroidKeyStoreStub.install();
        LocalStatusDatabase.instance = null;
        ForegroundTracker.instance = null;
        TinkUtil.instance = null;
        CryptoUtil.keyBytes = null;
        CryptoUtil.ivBytes = null;
        super.onCreate();
    }

    /** Starts the app again over the same files, as after the process was killed. */
    public void restart() {
        onCreate();
    }
}
