/*
 * Runs AppUtils' cloud calls against a local CloudApiServer, pointing the static AppConfig.baseUrl
 * at it before each test and restoring the previous URL afterwards. The fixture holds three
 * accounts. One is bound to both a SIP server and an indoor account, one has neither, and one has
 * only the server. It saves alice's credentials as the current user, and the mute and agreement
 * calls act for that user without being given one.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.location.model.LbsResponse;
import app.location.model.MuteNotiInfoBean;
import app.location.model.UpdateState;
import app.location.model.VersionResponse;
import app.security.AppConfig;
import app.support.CryptoUtil;
import cloud.CloudApiServer;
import zalroza.settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {
    final Application app = RuntimeEnvironment.getApplication();
    final CloudApiServer server = new CloudApiServer();
    String savedBaseUrl;

    @Before
    public void start() throws Exception {
        // Kept so that stop() can put back the static URL for the tests that run after this one.
        savedBaseUrl = AppConfig.baseUrl;
        AppConfig.baseUrl = server.start();
        server.addAccount("alice", "Secret123", "sip-3.door.example", "indoor-7");
        server.addAccount("bob", "Secret123", null, null);
        server.addAccount("carol", "Secret123", "sip-3.door.example", null);
        SettingsStore store = new SettingsStore(app);
        // alice becomes the saved user. setMuteNotiInfo takes no user and submitAgreement takes
        // only the store, yet the server records both for alice.
        store.saveWanCredentials("lbs.door.example:5061", "alice", "Secret123", "");
        store.setLastLogin(false);
    }

    @After
    public void stop() {
        server.stop();
        AppConfig.baseUrl = savedBaseUrl;
    }

    static String enc(String s) {
        return CryptoUtil.encryptForUrl(s);
    }

    LbsResponse lookup(String user, String password) {
        // Every call goes to the same LBS address, so only the account and password differ between
        // cases.
        return AppUtils.dealWithLBS(enc("lbs.door.example:5061"), enc(user), enc(password), false);
    }

    @Test
    public void lbsLookupGivesTheBoundSipServerOrTheReason() {
        LbsResponse bound = lookup("alice", "Secret123");
        // alice, who has both bindings, gets 10000. Her bound host comes back encrypted with :5061
        // added, together with her indoor account.
        assertEquals("10000", bound.getCode());
        assertEquals("sip-3.door.example:5061", CryptoUtil.decryptQuietly(bound.getServerAddress()));
        assertEquals("indoor-7", CryptoUtil.decryptQuietly(bound.getIndoorAccount()));
        // bob, with no server, gets 20000. carol, with a server but no indoor account, gets 30000.
        // dave, who has no account, gets 11030, and a wrong password gives 11040 with no domain.
        assertEquals("20000", lookup("bob", "Secret123").getCode());
        assertEquals("30000", lookup("carol", "Secret123").getCode());
        assertEquals("11030", lookup("dave", "Secret123").getCode());
        LbsResponse wrong = lookup("alice", "Wrong1234");
        assertEquals("11040", wrong.getCode());
        assertNull(wrong.getServerDomain());
    }

    @Test
    public void tokenIsOneTheServerIssued() {
        UpdateState token = AppUtils.getToken();
        assertEquals(200, token.getStatus());
        // The token must be one the server actually issued, not just any non-empty string.
        assertTrue(server.tokens.contains(token.getMessage()));
    }

    @Test
    public void versionCheckReportsTheVersionTheRunSet() {
        // Before setVersion the server has no version to offer, so the check reports failure.
        assertFalse(AppUtils.getNewVersion().isSuccess());
        server.setVersion("2.1.0", "210", "Faster unlocking", false);
        VersionResponse version = AppUtils.getNewVersion();
        assertTrue(version.isSuccess());
        assertEquals("2.1.0", version.getVersion());
        assertEquals("Faster unlocking", version.getReleaseNote());
        // isVersionOlder holds when build 210 is compared against the running app.
        assertTrue(AppUtils.isVersionOlder(app, version.getBuildNo()));
    }

    @Test
    public void muteSettingsSavedAreReadBack() {
        // An empty user gets the default enable flag, 0.
        assertEquals("0", AppUtils.getMuteNotiInfo(app, "").getMuteNotiEnable());   // a new account: off
        // The values go out encrypted and come back decrypted when read for alice, the saved user:
        // enable 2, from 21:30 to 06:00.
        assertTrue(AppUtils.setMuteNotiInfo(app, enc("2"), enc("21:30"), enc("06:00")));
        MuteNotiInfoBean info = AppUtils.getMuteNotiInfo(app, enc("alice"));
        assertEquals("2", info.getMuteNotiEnable());
        assertEquals("21:30", info.getMuteStartTime());
        assertEquals("06:00", info.getMuteEndTime());
    }

    @Test
    public void logAgreementReachesTheServerAndIsKept() throws Exception {
        SettingsStore store = new SettingsStore(app);
        AppUtils.submitAgreement(store, app, true);
        // Polls up to 100 × 50 ms because submitAgreement returns before the server has recorded
        // alice.
        for (int i = 0; i < 100 && !server.agreements.containsKey("alice"); i++) Thread.sleep(50);
        assertEquals(Integer.valueOf(1), server.agreements.get("alice"));
        // Once the server keeps value 1 for alice, the app does not count her as having rejected
        // logging.
        assertFalse(AppUtils.isUserRejectedLog(app, store.getWanCredentials().userName));
    }
}
