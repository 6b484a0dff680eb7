/*
 * Runs ServerConnectActivity under Robolectric against a local CloudApiServer and SipServer, which
 * start fills with accounts, and checks what each login attempt leads to. start points
 * AppConfig.baseUrl at the address the cloud server returns. login builds the activity as if
 * opened from the welcome flow, fills the form and taps save. await then polls for the outcome
 * while draining the main looper, so that callbacks posted from other threads get run.
 */
package com.solvevik.zalroza.ritto.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.work.WorkManager;

import app.security.AppConfig;
import app.service.ResponseReceiver;
import app.service.ServiceLocator;
import app.support.CryptoUtil;
import cloud.CloudApiServer;
import com.solvevik.zalroza.ritto.R;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import sipserver.SipServer;
import zalroza.settings.SettingsStore;

/** Server login on ServerConnectActivity against the cloud API and SIP server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ServerLoginTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test gets its own cloud server and its
     * own accounts.
     */
    final CloudApiServer cloud = new CloudApiServer();
    SipServer sip;

    @Before
    public void start() throws Exception {
        AppConfig.baseUrl = cloud.start();
        // Only 1001 carries the two extra values and also exists on the SIP server; 1002 has nulls
        // there and no SIP account, and logging in with it is expected to end in a dialog rather
        // than a registration.
        cloud.addAccount("1001", "Secret123", "sip.door.example", "indoor-1");
        cloud.addAccount("1002", "Secret123", null, null);
        sip = SipServer.start();
        sip.addAccount("1001", "Secret123");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /**
     * Makes up to 100 rounds of 100 ms, about 10 seconds, idling the main looper after each sleep;
     * the final assert fails the test if the condition never held. StartFlowTest reuses it, which
     * is why it is public and static.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    ServerConnectActivity login(String server, String user, String password) throws InterruptedException {
        ServerConnectActivity a = Robolectric.buildActivity(ServerConnectActivity.class,
                new Intent().putExtra(LoginChooseActivity.FROM_WELCOME_KEY, true)).setup().get();
        // Waiting until the prefill has landed keeps it from overwriting the server address typed
        // on the next line.
        await(() -> a.serverAddrEdit.getText().length() > 0); // the last server is filled in first
        a.serverAddrEdit.setText(server);
        a.nameEdit.setText(user);
        a.pwdEdit.setText(password);
        a.encryptionEdit.setText("1234");
        a.findViewById(R.id.set_server_save).performClick();
        return a;
    }

    /**
     * Reports true only for VISIBLE, so a view that is INVISIBLE or GONE counts as hidden.
     */
    static boolean shown(ServerConnectActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void rightDetailsLogInAndGoToTheCallScreen() throws Exception {
        ServerConnectActivity a = login("lbs.door.example:5061", "1001", "Secret123");
        // The login-ok toast is the signal that the whole login finished; only after it do the
        // registration, stored credentials and scheduled work get checked.
        await(() -> a.getString(R.string.settings_editserver_loginok).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sip.registered.containsKey("1001"));
        // The stored user name is kept encrypted, so it has to be decrypted before it can be
        // compared.
        assertEquals("1001", CryptoUtil.decryptQuietly(new SettingsStore(app).getWanCredentials().userName));
        assertFalse(WorkManager.getInstance(app).getWorkInfosByTag("Period UploadToken").get().isEmpty());
        // Moves the looper clock on by 3 seconds, so a delayed start of the call screen can fire
        // before the next intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("com.solvevik.zalroza.ritto.callui.PhoneCallActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        int toasts = ShadowToast.shownToastCount();       // a renewed registration is no new login
        CountDownLatch renewed = new CountDownLatch(1);
        // Counts down only on state 101, the same value SettingsScreensTest waits for after a
        // login.
        ServiceLocator.getInstance().addListener(new ResponseReceiver() {
            @Override
            public void onRegState(int state, String account) {
                if (state == 101) renewed.countDown();
            }
        });
        ServiceLocator.getInstance().postReLogin();
        // Bounded at 5 seconds, so a renewal that never reports fails here instead of hanging the
        // test.
        assertTrue(renewed.await(5, TimeUnit.SECONDS));
        // Idling first means a toast posted by the renewal would already be counted when the
        // totals are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void wrongDetailsShowTheirErrorAndDoNotLogIn() throws Exception {
        // Four failing cases run in turn: a wrong password shows the password tip, an empty user
        // shows the user-name tip, and a host with no dot gives the address-error toast. Account
        // 1002, whose cloud data lacks the SIP values, gives a dialog.
        ServerConnectActivity wrong = login("lbs.door.example:5061", "1001", "Wrong1234");
        await(() -> shown(wrong, R.id.txtPwdErrorTip));
        ServerConnectActivity empty = login("lbs.door.example:5061", "", "Secret123");
        await(() -> shown(empty, R.id.txtUserNameErrorTip));
        ServerConnectActivity noDot = login("myhost:5061", "1001", "Secret123");
        await(() -> noDot.getString(R.string.settings_editserver_iperror).equals(ShadowToast.getTextOfLatestToast()));
        login("lbs.door.example:5061", "1002", "Secret123");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // None of the four attempts may leave a registration on the SIP server.
        assertTrue(sip.registered.isEmpty());
    }
}
