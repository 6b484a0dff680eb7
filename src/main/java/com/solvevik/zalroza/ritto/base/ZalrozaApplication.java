package com.solvevik.zalroza.ritto.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.work.Configuration;

import java.security.SecureRandom;

import app.session.AppContext;
import app.support.AppExecutors;
import app.support.CryptoUtil;
import app.support.ForegroundTracker;
import app.support.Logger;
import zalroza.settings.LocalStatusDatabase;

/**
 * Starts the shared layer: the application context, the foreground tracker, the preference key
 * material and the settings database, whose readers wait until initTables has run. WorkManager
 * starts from here on first use.
 */
public class ZalrozaApplication extends Application implements Configuration.Provider {
    public static ZalrozaApplication instance;
    /** The settings passcode last entered, in encrypted form; null until entered. */
    public static String lastTag;
    public long startTime;
    public boolean foreground;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.init(this);
        ForegroundTracker.getInstance().init(this, null);
        initKeyMaterial(this);
        LocalStatusDatabase database = LocalStatusDatabase.getInstance(this);
        AppExecutors.getDiskIoExecutor().execute(database::initTables);
    }

    /**
     * Sets the CBC key and IV that CryptoUtil reads: 16 random characters each, made on the first
     * start and kept wrapped by the keystore key (IV + GCM text), so later starts read the same.
     */
    public static void initKeyMaterial(Context context) {
        try {
            CryptoUtil.ensureKeyStoreKey();
            SharedPreferences prefs = context.getSharedPreferences("key_material", MODE_PRIVATE);
            CryptoUtil.keyBytes = loadWrapped(prefs, "key");
            CryptoUtil.ivBytes = loadWrapped(prefs, "iv");
        } catch (Exception e) {
            Logger.e("ZalrozaApplication", "no key material: " + e);
        }
    }

    public static byte[] loadWrapped(SharedPreferences prefs, String name) throws Exception {
        String stored = prefs.getString(name, null);
        if (stored == null) {
            byte[] random = new byte[8];
            new SecureRandom().nextBytes(random);
            StringBuilder hex = new StringBuilder();
            for (byte b : random) {
                hex.append(String.format("%02x", b));
            }
            stored = Base64.encodeToString(CryptoUtil.encrypt(hex.toString()), Base64.NO_WRAP);
            prefs.edit().putString(name, stored).commit();
        }
        return Base64.decode(stored, Base64.NO_WRAP);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public static ZalrozaApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public static String getLastTag() {
        return lastTag;
    }

    public static void setLastTag(String tag) {
        lastTag = tag;
    }
}
