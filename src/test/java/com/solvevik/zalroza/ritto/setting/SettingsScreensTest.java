package com.solvevik.zalroza.ritto.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solvevik.zalroza.ritto.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.internalserver.PasscodeFragment;
import app.internalserver.RingtoneFragment;
import app.internalserver.ServerConnectFragment;
import app.support.CryptoUtil;
import app.support.SpUtils;
import app.util.RingtoneUtils;
import zalroza.settings.LocalStatusDatabase;
import zalroza.settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @After
    public void tearDown() {
        LocalStatusDatabase.instance = null;
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static String tip(SettingActivity hub, int row) {
        ListView list = hub.findViewById(R.id.settings_function_list);
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.setting_function_tip)).getText().toString();
    }

    static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void hubListsRowsWithMuteTipAndOpensTheirScreens() {
        SettingActivity hub = open(SettingActivity.class);
        assertEquals(4, hub.menuItems.size());
        assertEquals("Off", tip(hub, 3));
        SpUtils.saveValue(hub, "muteNotiEnable", "2");
        SpUtils.saveValue(hub, "xmuteStartTime", "21:30");
        SpUtils.saveValue(hub, "xmuteEndTime", "7:05");
        assertEquals(hub.getString(R.string.mute_note_info, "21:30", "7:05"), tip(hub, 3));
        hub.selectItem(1);
        assertEquals(PasswordSettingActivity.class.getName(), nextStarted(hub));
        hub.selectItem(2);
        assertEquals(RingtoneActivity.class.getName(), nextStarted(hub));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletHubSwitchesTheRightPane() {
        SettingActivity hub = open(SettingActivity.class);
        assertTrue(pane(hub) instanceof ServerConnectFragment);
        hub.selectItem(1);
        assertTrue(pane(hub) instanceof PasscodeFragment);
        hub.selectItem(2);
        assertTrue(pane(hub) instanceof RingtoneFragment);
        assertNull(nextStarted(hub));
    }

    static Object pane(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.settings_function);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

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
        SettingsStore store = new SettingsStore(open(PasswordSettingActivity.class));
        assertTrue(savePasscode("", "1234", "1234").isFinishing());
        EnterSettingsPasswordActivity gate = enter("0000");
        assertEquals(View.VISIBLE, gate.passcodeErrorLayout.getVisibility());
        assertNull(nextStarted(gate));
        assertEquals(SettingActivity.class.getName(), nextStarted(enter("1234")));

        assertEquals(View.VISIBLE, savePasscode("0000", "5678", "5678").oldPasscodeError.getVisibility());
        assertEquals(View.VISIBLE, savePasscode("1234", "5678", "5679").newPasscodeError.getVisibility());
        assertEquals(CryptoUtil.encryptForUrl("1234"), store.getSetPassword());
        savePasscode("1234", "5678", "5678");
        assertEquals(CryptoUtil.encryptForUrl("5678"), store.getSetPassword());
        savePasscode("5678", "", "");
        assertEquals("", store.getSetPassword());
    }

    @Test
    public void pickedRingtoneIsStoredAndNamedOnTheHub() {
        RingtoneActivity screen = open(RingtoneActivity.class);
        ListView list = (ListView) screen.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
        assertEquals(10, list.getCount());
        list.performItemClick(null, 4, 4);
        assertEquals(4, RingtoneUtils.getRingtoneIndex(screen));
        assertEquals(RingtoneUtils.ringtoneNames[4], tip(open(SettingActivity.class), 2));
    }
}
