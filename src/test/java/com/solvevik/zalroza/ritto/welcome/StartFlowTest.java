/*
 * Walks a first start under Robolectric: the notice dialog in WelcomeActivity, the permission
 * request, the connection choice, and a later start that goes straight to the call screen. The
 * notice must show the terms links and keep OK disabled until its checkbox is ticked.
 * cancelClosesTheApp checks that declining finishes the activity before any permission request.
 * scanOrAddManually feeds a scan result back to LoginChooseActivity and checks that it fills the
 * ServerConnectActivity form; the other button opens that form with no scan.
 */
package com.solvevik.zalroza.ritto.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.setting.LoginChooseActivity;
import com.solvevik.zalroza.ritto.setting.ServerConnectActivity;
import com.solvevik.zalroza.ritto.setting.ServerLoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** First start: privacy notice, permissions, connection choice; the next start goes to the call screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    static final String CALL_SCREEN = "com.solvevik.zalroza.ritto.callui.PhoneCallActivity";

    /**
     * Idles the main looper first, so a start posted there is recorded before the queue is read;
     * it gives null when nothing was started.
     */
    static String next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstStartThenLaterStart() {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        TextView text = notice.findViewById(R.id.txt_content);   // an English phone gets the English pages
        // The first link is the terms of use and the second the rules.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://terms.example/use.html", links[0].getURL());
        assertEquals("https://terms.example/rule.html", links[1].getURL());
        assertFalse(notice.findViewById(R.id.dialog_button_ok).isEnabled());
        ((CheckBox) notice.findViewById(R.id.checkbox_read_rule)).setChecked(true);
        notice.findViewById(R.id.dialog_button_ok).performClick();
        String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
        assertTrue(asked.length > 0);
        // An int array starts filled with zeros, and 0 is PERMISSION_GRANTED, so every requested
        // permission is reported as granted.
        welcome.onRequestPermissionsResult(1, asked, new int[asked.length]);
        assertEquals(LoginChooseActivity.class.getName(), next(welcome));
        assertTrue(welcome.isFinishing());

        LoginChooseActivity choose = Robolectric.buildActivity(LoginChooseActivity.class,
                new Intent().putExtra(LoginChooseActivity.FROM_WELCOME_KEY, true)).setup().get();
        // Skipping from the choose screen opened from the welcome flow goes straight to the call
        // screen.
        choose.findViewById(R.id.txtSkip).performClick();
        assertEquals(CALL_SCREEN, next(choose));

        // A second WelcomeActivity in the same test sees what the steps above stored, so it skips
        // the notice and opens the call screen.
        WelcomeActivity again = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals(CALL_SCREEN, next(again));
    }

    @Test
    public void cancelClosesTheApp() {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
        assertTrue(welcome.isFinishing());
        // Cancelling must finish the activity before any permission is requested.
        assertEquals(null, shadowOf(welcome).getLastRequestedPermission());
    }

    @Test
    public void scanOrAddManually() throws Exception {
        LoginChooseActivity choose = Robolectric.setupActivity(LoginChooseActivity.class);
        // Camera permission is granted before the tap, so the scan starts at once instead of
        // asking for it.
        shadowOf(choose.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        choose.findViewById(R.id.btn_up).performClick();
        Intent scan = shadowOf(choose).getNextStartedActivityForResult().intent;
        // Resolving the intent shows it targets the scanner library's capture activity.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity",
                choose.getPackageManager().resolveActivity(scan, 0).activityInfo.name);
        // The result comes back as RESULT_OK with a SCAN_RESULT extra holding JSON: s is the
        // server, u the user, p the password and e the encryption field.
        shadowOf(choose).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT",
                "{\"s\":\"sip.example.net:5060\",\"u\":\"1001\",\"p\":\"Secret123\",\"e\":\"4321\"}"));
        Intent form = shadowOf(choose).getNextStartedActivity();
        // The form is built from the intent the choose screen started, so its fields come from the
        // extras taken from the scan.
        ServerConnectActivity connect = Robolectric.buildActivity(ServerConnectActivity.class, form).setup().get();
        ServerLoginTest.await(() -> connect.nameEdit.getText().length() > 0);
        assertEquals("sip.example.net:5060", connect.serverAddrEdit.getText().toString());
        assertEquals("1001", connect.nameEdit.getText().toString());
        assertEquals("4321", connect.encryptionEdit.getText().toString());

        choose.findViewById(R.id.btn_down).performClick();
        assertEquals(ServerConnectActivity.class.getName(), next(choose));
    }
}
