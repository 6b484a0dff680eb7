/*
 * End-to-end Robolectric tests of the phone call screen against local fakes: a cloud API server, a
 * SIP server with a scripted door station, and in one test a notification server. Before each
 * test, singletons left by earlier tests are cleared, the account is saved in the settings and
 * logged in over SIP, and the test waits for registration state 101. Each test opens
 * PhoneCallActivity, drives InCallFragment's views and its presenter, and waits by polling,
 * advancing both the main looper and real time since the SIP engine and servers run on their own
 * threads. Afterwards the activity is destroyed and the account logged out.
 */
package app.incall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.activities.EditLockPwdActivity;
import com.solvevik.zalroza.ritto.base.TestZalrozaApplication;
import com.solvevik.zalroza.ritto.activities.PrivacyPolicyActivity;
import com.solvevik.zalroza.ritto.bean.IxtaVioBean;
import com.solvevik.zalroza.ritto.callui.PhoneCallActivity;
import com.solvevik.zalroza.ritto.function.SwitchFunctionActivity;
import com.solvevik.zalroza.ritto.history.HistoryActivity;
import com.solvevik.zalroza.ritto.setting.EnterSettingsPasswordActivity;
import com.solvevik.zalroza.ritto.setting.LogSettingActivity;
import com.solvevik.zalroza.ritto.setting.OpenSourceLicenseActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import app.security.AppConfig;
import app.service.ServiceLocator;
import app.sip.CallImpl;
import app.sip.SipService;
import cloud.CloudApiServer;
import app.session.AutoLoginManager;
import app.support.CryptoUtil;
import app.support.NetworkMonitor;
import app.support.SpUtils;
import app.network.ServerWhitelist;
import app.util.AppUtils;
import app.util.ServerPrefs;
import notificationserver.NotificationServer;
import sipserver.DoorStation;
import sipserver.SipServer;
import zalroza.settings.LocalStatusDatabase;
import zalroza.settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
    final Application app = RuntimeEnvironment.getApplication();
    SipServer server;
    DoorStation door;
    /**
     * The door station appends from its own thread, hence a copy-on-write list.
     */
    final List<String> commands = new CopyOnWriteArrayList<>();
    ActivityController<PhoneCallActivity> controller;
    InCallFragment screen;
    final CloudApiServer cloud = new CloudApiServer();
    String baseUrl;

    /**
     * Encrypts a value into the URL form the login call is given.
     */
    static String enc(String s) {
        return CryptoUtil.encryptForUrl(s);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 750);
    }

    /**
     * Each try idles the main looper 20 ms of fake time and sleeps 20 ms of real time, so posted
     * UI work and background threads both progress; the default 750 tries fail after about 15 s.
     */
    static void waitFor(BooleanSupplier done, int tries) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < tries);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Before
    public void logIn() throws Exception {
        NetworkMonitor.instance = null;                   // no presenter of an earlier test hears this one
        if (AutoLoginManager.instance != null) AutoLoginManager.instance.handler.getLooper().quit();   // nor its login thread
        AutoLoginManager.instance = null;
        if (LocalStatusDatabase.getInstance(app).appContext != app) {
            ((TestZalrozaApplication) app).restart();     // a thread of an earlier test made the store
        }
        // The real base URL is kept and restored in close, while the screen talks to the local
        // cloud.
        baseUrl = AppConfig.baseUrl;
        AppConfig.baseUrl = cloud.start();
        cloud.addAccount("resident", "Secret123", "127.0.0.1", "indoor-1");
        server = SipServer.start();
        server.addAccount("resident", "Secret123");
        // The door station records each request's "c" command before answering it normally.
        door = new DoorStation(server, "door-1", "door-pw", "1234") {
            @Override
            public void answer(String from, JSONObject m) throws Exception {
                commands.add(m.optString("c"));
                super.answer(from, m);
            }
        };
        SettingsStore store = new SettingsStore(app);
        // The saved door key 1234 matches the one the door station checks, so the first long press
        // in the unlock test succeeds.
        store.saveWanCredentials("127.0.0.1:8061", "resident", "Secret123", "1234");
        store.setLastLogin(false);
        store.setLoginEnabled(true);
        ServerPrefs.setExServer(app, "127.0.0.1:8061");
        ServiceLocator.getInstance().login(enc("127.0.0.1"), enc("resident"), enc("Secret123"), "", false);
        // No test starts before registration state 101; logOut later waits for 104.
        waitFor(() -> ServiceLocator.getInstance().getRegState() == 101);
    }

    @After
    public void close() {
        cloud.stop();
        AppConfig.baseUrl = baseUrl;
        // Only when a test left the activity open; the proximity test nulls controller after
        // destroying it itself.
        if (controller != null) controller.pause().stop().destroy();
        ServiceLocator.getInstance().postLogout(false);
    }

    void click(View view) {
        // Clearing the last click time keeps a click right after another from being dropped.
        AppUtils.lastClickTime = 0;
        view.performClick();
        // Runs what the click posted to the main looper before the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the microphone feeds the current call, once the screen's delayed audio route (up to 1 s) and the SIP engine ran. */
    static boolean microphoneInCall() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An empty task posted to the SIP handler and awaited, up to 5 s, means earlier engine
        // tasks have run.
        CountDownLatch engineDone = new CountDownLatch(1);
        ServiceLocator.getInstance().getHandler().post(engineDone::countDown);
        assertTrue(engineDone.await(5, TimeUnit.SECONDS));
        CallImpl call = ServiceLocator.getInstance().getCurrentCall();
        // True when the current call's audio media is among the capture device's sinks.
        return SipService.getInstance().getEndpoint().audDevManager().getCaptureDevMedia().sinks.contains(call.getAudioMedia());
    }

    void longPressUnlock() {
        // Sends only ACTION_DOWN and advances 2.1 s of looper time, so the press is held until its
        // time runs out.
        screen.onTouch(screen.mUnlockButton, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    void ringAndHangUp() throws Exception {
        assertTrue(door.ring("resident"));
        waitFor(() -> screen.callState == 1);
        hangUp();
        // Clears the recorded activity starts so later assertions see only new ones.
        shadowOf(controller.get()).clearNextStartedActivities();
    }

    void hangUp() throws InterruptedException {
        click(screen.mHangupButton);
        // Both the door side's dialog end and SIP call state 5 are needed; then 100 ms of real
        // time and an idle let the screen process it and reach callState 0.
        waitFor(() -> door.dialog.ended && ServiceLocator.getInstance().getCallState() == 5);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, screen.callState);
    }

    void open() throws InterruptedException {
        // Gives any media source an empty info, so the ring player can load under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_MEDIA_IMAGES);
        // Permissions are granted before the activity is built and set up.
        controller = Robolectric.buildActivity(PhoneCallActivity.class).setup();
        screen = controller.get().contentFragment;
        waitFor(() -> screen.stateCode == 1);
    }

    @Test
    public void opensRegisteredAndOffersNotificationSettings() throws Exception {
        // With notifications disabled the screen must open its notification dialog.
        shadowOf(app.getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);
        open();
        assertEquals(View.GONE, screen.mLayoutStateTip.getVisibility());
        assertEquals(View.VISIBLE, screen.mMonitorView.getVisibility());
        assertNotNull(controller.get().notificationDialog);
        assertTrue(controller.get().notificationDialog.isShowing());
    }

    @Test
    public void closingTheScreenReleasesTheProximitySensorAndTheNetworkMonitor() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // A proximity sensor must exist for the screen to register its listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        open();
        assertTrue(shadowOf(sensors).hasListener(screen.proximitySensorListener));
        // The screen is the network monitor's only listener.
        assertEquals(1, NetworkMonitor.getInstance(app).listeners.size());
        controller.pause().stop().destroy();
        // Nulled so close does not destroy the activity a second time.
        controller = null;
        assertFalse(shadowOf(sensors).hasListener(screen.proximitySensorListener));
        // Destroying the screen removes both the sensor listener and its network listener.
        assertTrue(NetworkMonitor.getInstance(app).listeners.isEmpty());
    }

    @Test
    public void ringsAnswersTalksAndHangsUp() throws Exception {
        open();
        waitFor(() -> "0".equals(CryptoUtil.decryptQuietly(SpUtils.readValue(app, "muteNotiEnable"))));   // read from the cloud
        assertTrue(door.ring("resident"));
        waitFor(() -> screen.callState == 1);
        assertEquals(app.getString(R.string.main_title_callin), screen.mMainTitle.getText().toString());
        // Incoming state 1 shows the incoming title and plays the ringtone.
        assertTrue(screen.mRingPlayer.isPlaying());

        click(screen.mViewCameraLayout);                 // video preview: the door does not hear the resident
        waitFor(() -> screen.callState == 5);
        // Preview stops the ringtone and releases the player.
        assertTrue(screen.mRingPlayer == null);
        assertFalse(microphoneInCall());
        click(screen.pauseVideo);                         // answer and talk
        waitFor(() -> screen.callState == 4);
        assertEquals(app.getString(R.string.main_title_calling), screen.mMainTitle.getText().toString());
        assertTrue(microphoneInCall());

        boolean muted = screen.mIsMuted;
        click(screen.mMuteButton);
        // Mute flips the flag and takes the microphone off the call.
        assertEquals(!muted, screen.mIsMuted);
        assertFalse(microphoneInCall());
        boolean speaker = screen.mVoiceOn;
        click(screen.mVoiceButton);
        // The speaker button flips the audio manager's speakerphone.
        assertEquals(!speaker, screen.mAudioManager.isSpeakerphoneOn());

        hangUp();

        assertTrue(door.ring("resident"));                // the talk time runs out
        waitFor(() -> screen.callState == 1);
        // A 1 s talk limit and a restarted timer end the call without a hang-up click.
        screen.durationSecond = 1;
        screen.startTalkTimer();
        waitFor(() -> screen.callState == 0 && door.dialog.ended);
    }

    @Test
    public void opensTheDoorByLongPressAsksTheKeyAndLocksOut() throws Exception {
        open();
        ringAndHangUp();
        longPressUnlock();                                // right key
        // The presenter holds the last unlock time and the lockout; it is set to -1 before each
        // try, so a new unlock shows as a positive time.
        InCallPresenter presenter = (InCallPresenter) screen.callController;
        waitFor(() -> door.doorOpened == 1 && presenter.lastUnlockTime > 0);

        door.doorKey = "5678";                            // wrong key: the door-key screen
        presenter.lastUnlockTime = -1;
        longPressUnlock();
        // The door-key screen is opened with showError set.
        assertTrue(enterKey("5678").getBooleanExtra("showError", false));
        // Entering the right key opens the door a second time.
        waitFor(() -> door.doorOpened == 2 && presenter.lastUnlockTime > 0);

        door.doorKey = "0000";                            // three failures: locked out
        presenter.lastUnlockTime = -1;
        longPressUnlock();
        enterKey("1111");
        enterKey("2222");
        // After the third failed key the screen shows its door-password dialog.
        waitFor(() -> screen.doorPwdDialog != null && screen.doorPwdDialog.isShowing());
        assertTrue(presenter.isDoorLockedOut());
        // Still 2: no failed try opened the door.
        assertEquals(2, door.doorOpened);
    }

    Intent enterKey(String key) throws InterruptedException {
        Intent[] asked = new Intent[1];
        // Waits for the next activity the call screen starts, which must be the door-key screen.
        waitFor(() -> (asked[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);
        assertEquals(EditLockPwdActivity.class.getName(), asked[0].getComponent().getClassName());
        EditLockPwdActivity keyScreen = Robolectric.buildActivity(EditLockPwdActivity.class, asked[0]).setup().get();
        keyScreen.doorKeyInput.setText(key);
        keyScreen.findViewById(R.id.door_key_ok).performClick();
        // The key screen's result code is fed back under request code 1, as the call screen would
        // receive it.
        screen.onActivityResult(1, shadowOf(keyScreen).getResultCode(), null);
        return asked[0];
    }

    @Test
    public void monitorsTurnsTheMonitorIntoACallbackAndCallsBack() throws Exception {
        open();
        ringAndHangUp();
        InCallPresenter presenter = (InCallPresenter) screen.callController;
        // Set to -1 before each click that starts a monitor or callback.
        screen.callStartTime = -1;
        click(screen.mMonitorView);
        // A monitor is a call in state 4 with isMonitoring set and the door's dialog open.
        waitFor(() -> screen.callState == 4 && presenter.isMonitoring && !door.dialog.ended);
        click(screen.pauseVideo);                         // the monitor becomes a callback
        // The door station receives the "cb" command when the monitor turns into a callback.
        waitFor(() -> presenter.isCallback && commands.contains("cb"));
        hangUp();
        screen.callStartTime = -1;                        // call back the last caller
        click(screen.pauseVideo);
        // After the hang-up, the same button calls the last caller back.
        waitFor(() -> screen.callState == 4 && presenter.isCallback && !door.dialog.ended);
        hangUp();
    }

    @Test
    public void switchesTheLightTurnsTheCameraAndShowsTheRoomState() throws Exception {
        door.light = 1;
        // Stores door-1 as the last caller, the station the screen then queries and commands.
        new SettingsStore(app).dbHelper.saveStatus(app, "last_callinuser", "door-1");
        open();
        // the room state the station reports; the station is asked every 20 s, so a missed answer is made good by the next
        waitFor(() -> screen.mLightButton.isSelected(), 1500);
        door.light = 0;
        // The station now reports off, so the click must turn it on.
        click(screen.mLightButton);
        waitFor(() -> door.light == 1);
        click(screen.toLeft);
        // The left arrow selects scene 0 and the right arrow scene 1.
        waitFor(() -> door.scene == 0);
        click(screen.toRight);
        waitFor(() -> door.scene == 1);
    }

    @Test
    public void functionPopupListsAndSwitches() throws Exception {
        door.functions.put(1, "Front gate");
        door.functions.put(2, "Garage");
        new SettingsStore(app).dbHelper.saveStatus(app, "last_callinuser", "door-1");
        open();
        click(screen.mSwitchCamera);
        // The functions popup is the latest popup window; its list fills asynchronously.
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.set_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Garage", ((IxtaVioBean) list.getAdapter().getItem(1)).name);
        // Position 1 is "Garage", whose id 2 the station must switch to.
        list.performItemClick(null, 1, 1);
        waitFor(() -> door.function == 2);
    }

    @Test
    public void leftMenuEntriesUpgradeNoticeAndLogout() throws Exception {
        // The cloud advertises a newer version, so a new-version dialog is expected.
        cloud.setVersion("9.9", "999999", "Faster door opening", false);
        new SettingsStore(app).setPassword("2468");
        open();
        LeftMenuFragment menu = controller.get().leftMenuFragment;
        // One expected activity per menu row; rows mapped to null start nothing, and afterwards
        // the about and new-version dialogs must be showing.
        Class<?>[] opens = {HistoryActivity.class, EnterSettingsPasswordActivity.class, LogSettingActivity.class, null,
                null, PrivacyPolicyActivity.class, PrivacyPolicyActivity.class, OpenSourceLicenseActivity.class};
        for (int row = 0; row < opens.length; row++) {
            // Each row's holder is created and bound directly, not through a layout pass, then
            // clicked.
            LeftMenuFragment.MenuAdapter.MenuViewHolder item = menu.menuAdapter.onCreateViewHolder(menu.menuList, 0);
            menu.menuAdapter.onBindViewHolder(item, row);
            AppUtils.lastClickTime = 0;
            item.itemView.performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(opens[row] == null ? null : opens[row].getName(),
                    started == null ? null : started.getComponent().getClassName());
            // Only privacy-policy rows carry a "url" extra.
            assertEquals(opens[row] == PrivacyPolicyActivity.class, started != null && started.hasExtra("url"));
            if (row == 5 || row == 6) {                   // the English pages for an English phone
                assertEquals(row == 5 ? AppConfig.useUrl : AppConfig.ruleUrl, started.getStringExtra("url"));
            }
        }
        assertTrue(menu.aboutDialog.isShowing());
        waitFor(() -> menu.newVersionDialog != null && menu.newVersionDialog.isShowing());

        logOut(menu);
        // Logging out unbinds the account from the cloud once.
        assertEquals(1, cloud.unbound.size());
    }

    /** Log out from the menu: credentials cleared, the SIP account unregistered, the call screen still up. */
    void logOut(LeftMenuFragment menu) throws Exception {
        menu.showLogoutDialog();
        menu.logoutDialog.findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> TextUtils.isEmpty(new SettingsStore(app).getCurrentCredentials().userName)
                && ServiceLocator.getInstance().getRegState() == 104);
        // Once unregistered, the door can no longer reach the resident.
        assertFalse(door.ring("resident"));
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void savesAScreenshotOfTheVideoToTheGallery() throws Exception {
        open();
        assertTrue(door.ring("resident"));
        waitFor(() -> screen.callState == 1);
        click(screen.mViewCameraLayout);
        waitFor(() -> screen.callState == 5);
        // The action button during video preview saves a screenshot, seen as a JPEG insert into
        // the media store.
        click(screen.mActionButton);
        waitFor(() -> !shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        ContentValues saved = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", saved.getAsString(MediaStore.Images.Media.MIME_TYPE));
        hangUp();
    }

    @Test
    public void oldServerMenuOpensTheFunctionsKeepsTheOtherRowsAndLogsOut() throws Exception {
        ServerWhitelist.servers.add("127.0.0.1:8060");    // a listed server on this machine, with its notification server
        // Listens on port 12089 and is stopped at the end of the test.
        NotificationServer notifications = new NotificationServer(12089);
        new SettingsStore(app).saveWanCredentials("127.0.0.1:8060", "resident", "Secret123", "1234");
        ServerPrefs.setExServer(app, "127.0.0.1:8060");
        new SettingsStore(app).setPassword("2468");
        open();
        LeftMenuFragment menu = controller.get().leftMenuFragment;
        // Here the second row opens the function switch.
        Class<?>[] opens = {HistoryActivity.class, SwitchFunctionActivity.class, EnterSettingsPasswordActivity.class};
        for (int row = 0; row < opens.length; row++) {
            LeftMenuFragment.MenuAdapter.MenuViewHolder item = menu.menuAdapter.onCreateViewHolder(menu.menuList, 0);
            menu.menuAdapter.onBindViewHolder(item, row);
            AppUtils.lastClickTime = 0;
            item.itemView.performClick();
            assertEquals(opens[row].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        logOut(menu);                                      // the menu loses the Function row
        // Waits until the adapter holds 9 rows after logout.
        waitFor(() -> menu.menuList.getAdapter().getItemCount() == 9);
        notifications.stop();
    }
}
