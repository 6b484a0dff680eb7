package app.session;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import app.security.AppConfig;
import app.service.ResponseReceiver;
import app.service.ServiceLocator;
import app.support.NetworkMonitor;
import app.support.SpUtils;
import app.util.ServerPrefs;
import com.solvevik.zalroza.ritto.base.TestZalrozaApplication;
import com.solvevik.zalroza.ritto.callui.PhoneCallActivity;
import com.solvevik.zalroza.ritto.welcome.WelcomeActivity;
import cloud.CloudApiServer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import java.time.Duration;
import sipserver.SipServer;
import zalroza.settings.SettingsStore;

/** After a restart the launcher and the call screen log the saved account in again; while the network is down the login is retried until the server answers. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    @Test
    public void logsInAgainWithTheSavedAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudApiServer cloud = new CloudApiServer();
        AppConfig.baseUrl = cloud.start();
        cloud.addAccount("1001", "Secret123", "sip.door.example", "indoor-1");
        // what a successful login left behind
        SettingsStore store = new SettingsStore(app);
        store.saveWanCredentials("lbs.door.example:5061", "1001", "Secret123", "1234");
        store.setLastLogin(false);
        store.setLoginEnabled(true);
        ServerPrefs.setExServer(app, "lbs.door.example:5061");
        SpUtils.saveValue(app, "read_terms", "true");
        SpUtils.saveValue(app, "first_enter", "false");
        // a new process over the same files: no SIP client, no login manager yet, and the SIP server unreachable
        ((TestZalrozaApplication) app).restart();
        ServiceLocator.instance = null;
        AutoLoginManager.instance = null;
        NetworkMonitor.instance = null;
        SipServer.running = null;
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        ServiceLocator.getInstance().addListener(new ResponseReceiver() {
            @Override
            public void onRegState(int state, String account) {
                states.add(state);
            }
        });
        // a returning user: the launcher opens the call screen, which logs the saved account in
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        Robolectric.buildActivity(PhoneCallActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        assertEquals(102, (int) states.poll(10, TimeUnit.SECONDS));
        // the server is back: the next retry registers
        SipServer.start().addAccount("1001", "Secret123");
        Integer state = null;
        for (int i = 0; i < 15 && (state == null || state != 101); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
            state = states.poll(2, TimeUnit.SECONDS);
        }
        assertEquals(101, (int) state);
        cloud.stop();
    }
}
