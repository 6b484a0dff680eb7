/*
 * Drives the app's SIP client against an in-process SIP server and a DoorStation, turning each
 * listener callback into one line of text in a shared queue so each test can assert the exact
 * order of events. setUp clears the client and message singletons, starts the server with account
 * 1001, and creates door1 before any test logs in. The login helpers encrypt server, user and
 * password with CryptoUtil.encryptForUrl before handing them to the client. The tests cover
 * registration outcomes, an incoming ring with its call states, and door-open messages with their
 * result codes.
 */
package app.sip;

import static org.junit.Assert.assertEquals;

import app.incall.DoorOpener;
import app.message.MessageController;
import app.service.MessageClient;
import app.service.ResponseReceiver;
import app.service.ServiceLocator;
import app.session.AppContext;
import app.support.CryptoUtil;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import sipserver.DoorStation;
import sipserver.SipServer;
import zalroza.settings.SettingsStore;

/** Login, a ringing door station and JSON messages to it, through CallService and PjSipCore. */
@RunWith(RobolectricTestRunner.class)
public class SipJobsTest {
    /**
     * Every callback lands here as text, and tests read it in arrival order through next().
     */
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    MessageClient client;
    DoorStation door;

    @Before
    public void setUp() {
        // Cleared before getInstance below so this test gets its own client and listener rather
        // than one left by an earlier test.
        ServiceLocator.instance = null;
        MessageController.instance = null;
        SipServer server = SipServer.start();
        server.addAccount("1001", "secret");
        // The door registers on the same server. Its last argument is the key the door-open test
        // checks: 1234 opens it and 4321 gets error 1.
        door = new DoorStation(server, "door1", "dpw", "1234");
        client = ServiceLocator.getInstance();
        client.addListener(new ResponseReceiver() {
            @Override
            public void onRegState(int state, String account) {
                events.add("reg " + state);
            }

            @Override
            public void onIncomingCall(app.sip.CallImpl call, String callId) {
                events.add("incoming " + callId);
            }

            @Override
            public void onCallState(int callState, int statusCode) {
                events.add("state " + callState);
            }

            @Override
            public void onCallMediaState() {
                events.add("media");
            }

            @Override
            public void onCallTsxState(String callId, String code) {
                events.add("tsx " + callId + " " + code);
            }
        });
    }

    String next() throws InterruptedException {
        // Returns null if nothing arrives within 5 s, so a missing event fails the following
        // assertEquals instead of hanging the test.
        return events.poll(5, TimeUnit.SECONDS);
    }

    void login(String password) {
        login("127.0.0.1", password);
    }

    void login(String server, String password) {
        client.login(CryptoUtil.encryptForUrl(server), CryptoUtil.encryptForUrl("1001"),
                CryptoUtil.encryptForUrl(password), "", true);
    }

    @Test
    public void loginFailsWithoutServerOrWithWrongPasswordAndLogsOut() throws Exception {
        // With no running server the first login reaches nothing and reports 102. Restoring the
        // field lets the later logins reach the server.
        SipServer server = SipServer.running;
        SipServer.running = null;
        login("secret");
        assertEquals("reg 102", next());
        SipServer.running = server;
        // The right server with the wrong password reports 103.
        login("wrong");
        assertEquals("reg 103", next());
        login("127.0.0.1:5090", "secret");                // a server given with its port
        assertEquals("reg 101", next());
        assertEquals("127.0.0.1:5090", server.registrars.get("1001"));
        login("127.0.0.1:5090", "secret");                // the 20 s re-login renews the same account
        assertEquals("reg 101", next());
        assertEquals(101, client.getRegState());
        // After two successful logins the state holds at 101, and logging out reports 104.
        client.postLogout(false);
        assertEquals("reg 104", next());
    }

    @Test
    public void doorStationRingsAndIsStoredAsLastCaller() throws Exception {
        login("secret");
        assertEquals("reg 101", next());
        assertEquals("127.0.0.1:8061", SipServer.running.registrars.get("1001"));   // the default port
        door.ring("1001");
        assertEquals("incoming " + door.dialog.callId, next());
        // Right after the ring the client reports call state 6. The caller is already stored
        // encrypted in SettingsStore, and decrypting it gives door1.
        assertEquals(6, client.getCallState());
        String last = new SettingsStore(AppContext.application).getLastCallinUser();
        assertEquals("door1", CryptoUtil.decryptQuietly(last));
        client.acceptCall();
        // Accepting the call yields state 3, then a media update, then state 4, in that order.
        assertEquals("state 3", next());
        assertEquals("media", next());
        assertEquals("state 4", next());
        // The door's hang-up code 10603 comes back through the transaction callback before state
        // 5.
        door.hangup("10603");
        assertEquals("tsx " + door.dialog.callId + " 10603", next());
        assertEquals("state 5", next());
    }

    @Test
    public void doorOpensThroughTwoMessagesWithTheRightKeyOnly() throws Exception {
        login("secret");
        assertEquals("reg 101", next());
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        DoorOpener opener = new DoorOpener();
        opener.setCallback(new DoorOpener.ResultCallback() {
            public void onSuccess() {
                results.add("open");
            }

            public void onError(int code, String message) {
                results.add("error " + code);
            }
        });
        // The key goes out encrypted. Because door1 holds key 1234, the first attempt opens it and
        // doorOpened becomes 1.
        opener.openDoor(CryptoUtil.encryptForUrl("1234"), "door1");
        assertEquals("open", results.poll(5, TimeUnit.SECONDS));
        assertEquals(1, door.doorOpened);
        opener.openDoor(CryptoUtil.encryptForUrl("4321"), "door1");
        assertEquals("error 1", results.poll(5, TimeUnit.SECONDS));
        // With permission withdrawn, even the right key gets error 3.
        door.permission = false;
        opener.openDoor(CryptoUtil.encryptForUrl("1234"), "door1");
        assertEquals("error 3", results.poll(5, TimeUnit.SECONDS));
        // Waits up to 100 × 20 ms for earlier sends to leave the queue, so that the 300 timeout
        // set next meets only the door9 request.
        for (int i = 0; i < 100 && !opener.primaryMessenger.tasks.isEmpty(); i++) Thread.sleep(20);   // one send at a time
        opener.primaryMessenger.timeout = 300;
        // No station named door9 exists, so no reply comes and the shortened timeout ends in error
        // 5.
        opener.openDoor(CryptoUtil.encryptForUrl("1234"), "door9");
        assertEquals("error 5", results.poll(5, TimeUnit.SECONDS));
    }
}
