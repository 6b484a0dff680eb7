package com.solvevik.zalroza.ritto.base;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import app.support.CryptoUtil;
import app.support.ForegroundTracker;
import app.support.TinkUtil;
import com.google.firebase.FirebaseApp;
import keystore.AndroidKeyStoreStub;
import org.robolectric.Robolectric;
import zalroza.settings.LocalStatusDatabase;

/**
 * Robolectric starts this in place of ZalrozaApplication: it installs the device keystore
 * stand-in and starts each test as a fresh process would, with the manifest's content providers.
 */
public class TestZalrozaApplication extends ZalrozaApplication {
    @Override
    public void onCreate() {
        AndroidKeyStoreStub.install();
        FirebaseApp.clearInstancesForTest();
        clearFileProviderPaths();
        installContentProviders();
        LocalStatusDatabase.instance = null;
        ForegroundTracker.instance = null;
        TinkUtil.instance = null;
        CryptoUtil.keyBytes = null;
        CryptoUtil.ivBytes = null;
        super.onCreate();
    }

    /** The platform creates the manifest's content providers (Firebase's start among them) before onCreate; Robolectric does not. */
    @SuppressWarnings("unchecked")
    void installContentProviders() {
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** FileProvider keeps the folders of the first process it served in a static map: a new process has none. */
    static void clearFileProviderPaths() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app again over the same files, as after the process was killed. */
    public void restart() {
        onCreate();
    }
}
