package com.solvevik.zalroza.ritto.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.solvevik.zalroza.ritto.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.security.AppConfig;
import app.util.RingtoneUtils;
import cloud.CloudApiServer;
import zalroza.settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    final Context app = RuntimeEnvironment.getApplication();
    final String savedBaseUrl = AppConfig.baseUrl;
    CloudApiServer cloud;

    @After
    public void stopCloud() {
        AppConfig.baseUrl = savedBaseUrl;
        if (cloud != null) cloud.stop();
    }

    /** Starts the cloud stand-in with alice logged in over the WAN. */
    void loginToCloud() throws Exception {
        cloud = new CloudApiServer();
        AppConfig.baseUrl = cloud.start();
        SettingsStore store = new SettingsStore(app);
        store.saveWanCredentials("lbs.door.example:5061", "alice", "Secret123", "");
        store.setLastLogin(false);
        store.setLoginEnabled(true);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void pickedRingtoneIsStoredAndNamedOnTheHub() {
        RingtoneActivity screen = open(RingtoneActivity.class);
        ListView list = (ListView) screen.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
        assertEquals(10, list.getCount());
        list.performItemClick(null, 4, 4);
        assertEquals(4, RingtoneUtils.getRingtoneIndex(screen));
    }

    @Test
    public void logConsentAcceptAndDeclineReachTheCloud() throws Exception {
        loginToCloud();
        LogSettingActivity screen = open(LogSettingActivity.class);
        screen.findViewById(R.id.layoutAccept).performClick();
        waitFor(() -> Integer.valueOf(1).equals(cloud.agreements.get("alice")));
        screen.findViewById(R.id.layoutDecline).performClick();
        waitFor(() -> Integer.valueOf(0).equals(cloud.agreements.get("alice")));
        assertFalse(open(LogSettingActivity.class).accept);
    }
}
