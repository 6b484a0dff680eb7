/*
 * Opens the settings screens one at a time with Robolectric and checks what each shows, stores or
 * sends: the hub list, passcode, ringtone, do-not-disturb, log consent, licences and door-station
 * functions. freshClient drops the ServiceLocator and MessageController singletons left over from
 * an earlier test. Tests that need the cloud call loginToCloud, which starts a CloudApiServer,
 * points AppConfig.baseUrl at it and saves WAN credentials for alice. stopCloud then restores the
 * URL that was captured when the instance was built. Small helpers open activities, pop started
 * intents, read hub tips, type into fields and poll with waitFor.
 */
package com.solvevik.zalroza.ritto.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.activities.PrivacyPolicyActivity;
import com.solvevik.zalroza.ritto.function.SwitchFunctionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import app.internalserver.InternalServerFragment;
import app.internalserver.PasscodeFragment;
import app.internalserver.RingtoneFragment;
import app.internalserver.ServerConnectFragment;
import app.message.MessageController;
import app.security.AppConfig;
import app.service.ServiceLocator;
import app.support.CryptoUtil;
import app.util.RingtoneUtils;
import cloud.CloudApiServer;
import sipserver.DoorStation;
import sipserver.SipServer;
import zalroza.settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is captured when the instance is built, before any test changes it, so stopCloud can
     * put back the value other tests expect.
     */
    final String savedBaseUrl = AppConfig.baseUrl;
    CloudApiServer cloud;

    @Before
    public void freshClient() {
        ServiceLocator.instance = null;
        MessageController.instance = null;
    }

    @After
    public void stopCloud() {
        AppConfig.baseUrl = savedBaseUrl;
        // cloud stays null in tests that never call loginToCloud.
        if (cloud != null) cloud.stop();
    }

    /** Starts the cloud stand-in with alice logged in over the WAN. */
    void loginToCloud() throws Exception {
        cloud = new CloudApiServer();
        AppConfig.baseUrl = cloud.start();
        SettingsStore store = new SettingsStore(app);
        store.saveWanCredentials("lbs.door.example:5061", "alice", "Secret123", "");
        // Passing false marks the last login as WAN rather than LAN; the screens that need a WAN
        // login depend on this.
        store.setLastLogin(false);
        store.setLoginEnabled(true);
    }

    /**
     * Makes up to 100 rounds of 50 ms, about 5 seconds, and asserts at the end.
     */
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

    /**
     * Each call takes one intent off Robolectric's queue, so calls made in a row check successive
     * starts; it gives null once none are left.
     */
    static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Builds the row view through the adapter with no view to reuse and reads its tip text. Row 2
     * carries the ringtone name and row 3 the do-not-disturb state.
     */
    static String tip(SettingActivity hub, int row) {
        ListView list = hub.findViewById(R.id.settings_function_list);
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.setting_function_tip)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void hubListsTheRowsWithTheMuteTipAndOpensTheirScreens() {
        SettingActivity hub = open(SettingActivity.class);
        assertEquals(4, hub.listView.getCount());
        assertEquals(hub.getString(R.string.mute_off), tip(hub, 3));
        // The arguments are view, position and id; position 1 is the passcode row and 2 the
        // ringtone row.
        hub.listView.performItemClick(null, 1, 1);
        assertEquals(PasswordSettingActivity.class.getName(), nextStarted(hub));
        hub.listView.performItemClick(null, 2, 2);
        assertEquals(RingtoneActivity.class.getName(), nextStarted(hub));
        hub.listView.performItemClick(null, 3, 3);
        assertNull(nextStarted(hub)); // do-not-disturb needs a WAN login
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletHubSwitchesTheRightPane() {
        SettingActivity hub = open(SettingActivity.class);
        assertTrue(hub.currentFragment instanceof ServerConnectFragment);
        // btn_down on the server-connect fragment replaces it with an InternalServerFragment whose
        // isInternal is true.
        hub.currentFragment.getView().findViewById(R.id.btn_down).performClick();
        assertTrue(pane(hub) instanceof InternalServerFragment);
        assertTrue(((InternalServerFragment) hub.currentFragment).isInternal);
        hub.listView.performItemClick(null, 1, 1);
        assertTrue(pane(hub) instanceof PasscodeFragment);
        hub.listView.performItemClick(null, 2, 2);
        assertTrue(pane(hub) instanceof RingtoneFragment);
        assertNull(nextStarted(hub));
    }

    /**
     * Idles first so that pending fragment transactions are committed before the pane is looked
     * up.
     */
    static Object pane(SettingActivity hub) {
        shadowOf(Looper.getMainLooper()).idle();
        return hub.getSupportFragmentManager().findFragmentById(R.id.settings_function);
    }

    /**
     * Fills the old passcode and the new one twice, then saves, and returns the screen so the
     * caller can look at its error views or at isFinishing.
     */
    static PasswordSettingActivity savePasscode(String old, String new1, String new2) {
        PasswordSettingActivity screen = open(PasswordSettingActivity.class);
        type(screen, R.id.edit_passcode_old, old);
        type(screen, R.id.edit_passcode_new1, new1);
        type(screen, R.id.edit_passcode_new2, new2);
        screen.findViewById(R.id.set_passcode_save).performClick();
        return screen;
    }

    static EnterSettingsPasswordActivity enter(String passcode) {
        EnterSettingsPasswordActivity gate = open(EnterSettingsPasswordActivity.class);
        type(gate, R.id.enter_passcode, passcode);
        gate.findViewById(R.id.enter_passcode_btn).performClick();
        return gate;
    }

    @Test
    public void passcodeIsSetAskedForChangedAndCleared() {
        SettingsStore store = new SettingsStore(app);
        // With no passcode set, the old field is left empty; a valid save finishes the screen.
        assertTrue(savePasscode("", "1234", "1234").isFinishing());
        EnterSettingsPasswordActivity gate = enter("0000");
        assertEquals(View.VISIBLE, gate.passcodeErrorLayout.getVisibility());
        assertNull(nextStarted(gate));
        assertEquals(SettingActivity.class.getName(), nextStarted(enter("1234")));

        // A wrong old passcode and a mismatched repeat each show their own error, and neither
        // changes the stored value, which stays the encrypted form of 1234.
        assertEquals(View.VISIBLE, savePasscode("0000", "5678", "5678").oldPasscodeError.getVisibility());
        assertEquals(View.VISIBLE, savePasscode("1234", "5678", "5679").newPasscodeError.getVisibility());
        assertEquals(CryptoUtil.encryptForUrl("1234"), store.getSetPassword());
        savePasscode("1234", "5678", "5678");
        assertEquals(CryptoUtil.encryptForUrl("5678"), store.getSetPassword());
        // Saving empty new fields clears the passcode, which is then stored as an empty string
        // rather than in encrypted form.
        savePasscode("5678", "", "");
        assertEquals("", store.getSetPassword());
    }

    @Test
    public void pickedRingtoneIsStoredAndNamedOnTheHub() {
        RingtoneActivity screen = open(RingtoneActivity.class);
        ListView list = (ListView) screen.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
        // The list has 10 ringtones; picking position 4 stores index 4, and the hub's ringtone row
        // then shows ringtoneNames[4].
        assertEquals(10, list.getCount());
        list.performItemClick(null, 4, 4);
        assertEquals(4, RingtoneUtils.getRingtoneIndex(screen));
        assertEquals(RingtoneUtils.ringtoneNames[4], tip(open(SettingActivity.class), 2));
    }

    /**
     * Tapping the time field opens an AlertDialog whose view is a TimePicker. The positive button
     * applies the time, and the idle lets the result reach the screen before the next step.
     */
    static void pickTime(Activity screen, int field, int hour, int minute) {
        screen.findViewById(field).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a mode bar, saves, then waits until the cloud holds alice's settings with
     * muteNotiEnable equal to flag. The tests expect 1 for the off bar, 0 for the on bar and 2 for
     * the defined period.
     */
    void saveMute(MuteSettingsActivity screen, int bar, String flag) throws Exception {
        screen.findViewById(bar).performClick();
        screen.findViewById(R.id.set_mute_save).performClick();
        waitFor(() -> cloud.muteSettings.containsKey("alice")
                && flag.equals(cloud.muteSettings.get("alice").get("muteNotiEnable").getAsString()));
    }

    @Test
    public void doNotDisturbIsSavedToTheCloudAndReadBack() throws Exception {
        loginToCloud();
        MuteSettingsActivity screen = open(MuteSettingsActivity.class);
        saveMute(screen, R.id.mute_off_bar, "1");
        saveMute(screen, R.id.mute_on_bar, "0");
        screen.findViewById(R.id.mute_definition_bar).performClick();
        pickTime(screen, R.id.mute_start_time, 21, 30);
        pickTime(screen, R.id.mute_end_time, 7, 5);
        // The period 21:30 to 07:05 crosses midnight: 2 h 30 min up to midnight plus 7 h 5 min
        // after it gives 9 h 35 min, which the screen shows as (10 h).
        assertEquals("(10 h)", screen.durationText.getText().toString());
        saveMute(screen, R.id.mute_definition_bar, "2");

        // Wipes the package's _config preferences, so the times shown next are the ones read back,
        // not left over from the save.
        app.getSharedPreferences(app.getPackageName() + "_config", 0).edit().clear().commit();
        MuteSettingsActivity again = open(MuteSettingsActivity.class);
        // Waits on the end time because the values arrive after the screen opens; once it is
        // there, the start time and the defined-period bar are checked directly.
        waitFor(() -> again.endTimeText.getText().toString().equals("07:05"));
        assertEquals("21:30", again.startTimeText.getText().toString());
        assertEquals(View.VISIBLE, again.definitionInfoBar.getVisibility());
        assertEquals(app.getString(R.string.mute_note_info, "21:30", "07:05"), tip(open(SettingActivity.class), 3));
    }

    @Test
    public void logConsentAcceptAndDeclineReachTheCloud() throws Exception {
        loginToCloud();
        LogSettingActivity screen = open(LogSettingActivity.class);
        screen.findViewById(R.id.layoutAccept).performClick();
        // Accept sends 1 and decline sends 0 to cloud.agreements. A freshly opened screen reflects
        // each of these in its accept field.
        waitFor(() -> Integer.valueOf(1).equals(cloud.agreements.get("alice")));
        assertTrue(open(LogSettingActivity.class).accept);
        screen.findViewById(R.id.layoutDecline).performClick();
        waitFor(() -> Integer.valueOf(0).equals(cloud.agreements.get("alice")));
        assertFalse(open(LogSettingActivity.class).accept);
    }

    @Test
    public void licenceListShowsAndATapOpensThePage() {
        OpenSourceLicenseActivity screen = open(OpenSourceLicenseActivity.class);
        ListView list = screen.findViewById(R.id.library_list);
        assertEquals(OpenSourceLicenseActivity.libraryNames.length, list.getCount());
        // The tap goes to the version view inside row 5, not to the row itself. It opens
        // PrivacyPolicyActivity with licenseUrls[5] as the url extra.
        list.getAdapter().getView(5, null, list).findViewById(R.id.item_library_version).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(OpenSourceLicenseActivity.licenseUrls[5], page.getStringExtra("url"));
    }

    @Test
    public void switchFunctionListsTheDoorStationsFunctionsAndSwitchesOne() throws Exception {
        // A real login is needed here: the door station must reach the phone over the SIP server
        // before the function screen has a caller to ask.
        SipServer server = SipServer.start();
        server.addAccount("1001", "secret");
        DoorStation door = new DoorStation(server, "door1", "dpw", "1234");
        door.functions.put(3, "Camera 1");
        door.functions.put(5, "Camera 2");
        // The address, user and password go in the encrypted form that the settings store also
        // holds.
        ServiceLocator.getInstance().login(CryptoUtil.encryptForUrl("127.0.0.1"),
                CryptoUtil.encryptForUrl("1001"), CryptoUtil.encryptForUrl("secret"), "", true);
        waitFor(() -> ServiceLocator.getInstance().getRegState() == 101);
        door.ring("1001");
        // A stored last caller shows that the door's ring arrived; the function screen reads that
        // caller.
        waitFor(() -> !new SettingsStore(app).getLastCallinUser().isEmpty());

        SwitchFunctionActivity screen = open(SwitchFunctionActivity.class);
        // Functions 3 and 5 list in that order, so position 1 is Camera 2. Tapping it must set the
        // door's function to 5.
        waitFor(() -> screen.listView.getCount() == 2);
        assertEquals("Camera 2", screen.listView.getItemAtPosition(1).toString());
        screen.listView.performItemClick(null, 1, 1);
        waitFor(() -> door.function == 5);
    }
}
