package app.session;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.security.AppConfig;
import app.service.ResponseReceiver;
import app.service.ServiceLocator;
import app.util.ServerPrefs;
import cloud.CloudApiServer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import java.time.Duration;
import sipserver.SipServer;
import zalroza.settings.SettingsStore;

/** After a restart the saved account logs in again; while the network is down the login is retried until the server answers. */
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
        // a new process: no SIP client, no login manager yet, and the SIP server unreachable
        ServiceLocator.instance = null;
        AutoLoginManager.instance = null;
        SipServer.running = null;
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        ServiceLocator.getInstance().addListener(new ResponseReceiver() {
            @Override
            public void onRegState(int state, String account) {
                states.add(state);
            }
        });
        AutoLoginManager.getInstance().login();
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
