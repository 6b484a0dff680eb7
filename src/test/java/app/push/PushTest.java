/*
 * Tests push-token upload against a local NotificationServer after a simulated login, covering the
 * retry after a failed upload, the periodic refresh worker, and unbinding on logout. await polls a
 * condition while advancing the main looper; the before-each step clears the PushTokenManager
 * singleton so each test starts from a fresh instance.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.network.ServerWhitelist;
import app.support.CryptoUtil;
import app.support.SpUtils;
import app.util.ServerPrefs;
import notificationserver.NotificationServer;
import zalroza.settings.AccountInfo;
import zalroza.settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    final Application app = RuntimeEnvironment.getApplication();
    NotificationServer server;

    /**
     * Reads a private field by reflection, first setting it when set is non-null; Void.TYPE stands
     * for setting null, since null itself means read only.
     */
    static Object field(Object owner, Class<?> type, String name, Object set) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        if (set != null) f.set(owner, set == Void.TYPE ? null : set);
        return f.get(owner);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of a 50 ms sleep plus 50 ms of main-looper time, about 20 s, before the
        // final assert fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The state a login to the door system on this machine leaves. */
    @Before
    public void loggedIn() throws Exception {
        field(null, PushTokenManager.class, "instance", Void.TYPE);
        ServerWhitelist.servers.add("127.0.0.1:8060");
        SettingsStore store = new SettingsStore(app);
        store.saveWanCredentials("127.0.0.1:8060", "resident", "pw", "1234");
        store.setLastLogin(false);
        store.setLoginEnabled(true);
        ServerPrefs.setExServer(app, "127.0.0.1:8060");
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    String uploaded() {
        // The FCM token the server holds for the resident account, or null when none is stored.
        return server.tokens.containsKey("resident") ? server.tokens.get("resident").get("fcm") : null;
    }

    @Test
    public void newTokenIsUploadedForTheAccountAndAFailedUploadRetried() throws Exception {
        SpUtils.saveValue(app, "fcm_token", "token-1");
        PushTokenManager manager = PushTokenManager.getInstance();
        // No server is listening yet, so the upload fails and a retry message with what 1 waits on
        // the manager's handler.
        manager.scheduleTokenUpload();
        Handler retry = (Handler) field(manager, PushTokenManager.class, "handler", null);
        await(() -> retry.hasMessages(1));

        server = new NotificationServer(12089);
        // Once the server is up, the pending retry uploads the token.
        await(() -> "token-1".equals(uploaded()));
        await(() -> "Success".equals(CryptoUtil.decryptQuietly(SpUtils.readValue(app, "register_token_status"))));
    }

    @Test
    public void refreshWorkerReuploadsAndLogoutUnbindsAndCancelsIt() throws Exception {
        server = new NotificationServer(12089);
        SpUtils.saveValue(app, "fcm_token", "token-2");
        PushTokenManager.getInstance().startUpdateTokenWorker();
        WorkManager work = WorkManager.getInstance(app);
        WorkInfo refresh = work.getWorkInfosByTag("Period UploadToken").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, refresh.getState());

        ((WorkManagerImpl) work).startWork(refresh.getId().toString());
        await(() -> "token-2".equals(uploaded()));

        AccountInfo account = new SettingsStore(app).getCurrentCredentials();
        assertTrue(PushMessageHelper.unbind(account.server, account.userName));
        PushTokenManager.getInstance().cancelAllWorkers();
        // Unbinding removes the account's token from the server.
        assertNull(uploaded());
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfoById(refresh.getId()).get().getState());
    }
}
