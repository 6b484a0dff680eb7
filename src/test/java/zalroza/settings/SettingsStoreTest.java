/*
 * Checks that SettingsStore and SpUtils keep their values across TestZalrozaApplication.restart,
 * read back through new objects, and store them encrypted. The first test saves credentials, login
 * state, a passcode and the last caller. After the restart it reads them back, then scans the raw
 * database for plain text. Finally it checks that switching to a LAN login clears the last caller.
 * The second test checks that a preference comes back under its own key, that a missing key gives
 * an empty string, and that no stored key names the setting in plain text.
 */
package zalroza.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvevik.zalroza.ritto.base.TestZalrozaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.support.CryptoUtil;
import app.support.SpUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    /**
     * The cast is needed because restart comes from this test application class.
     */
    final TestZalrozaApplication app = (TestZalrozaApplication) RuntimeEnvironment.getApplication();

    @Test
    public void keepsLoginPasscodeAndLastCallerAcrossRestartEncrypted() {
        SettingsStore store = new SettingsStore(app);
        store.saveWanCredentials("sip.door.example:5061", "alice", "Secret123", "9876");
        store.setLastLogin(false);
        store.setLoginEnabled(true);
        store.setPassword("2468");
        // The status is written plain, yet it reads back only through decryption, so saveStatus
        // encrypts it.
        store.dbHelper.saveStatus(app, "last_callinuser", "door-station-1");

        // After the restart a new store has to read everything from storage.
        app.restart();
        store = new SettingsStore(app);
        AccountInfo account = store.getCurrentCredentials();
        assertEquals("alice", CryptoUtil.decryptQuietly(account.userName));
        assertEquals("Secret123", CryptoUtil.decryptQuietly(account.password));
        assertEquals("sip.door.example:5061", CryptoUtil.decryptQuietly(account.server));
        assertEquals("9876", CryptoUtil.decryptQuietly(account.doorKey));
        assertFalse(store.isLastLoginLan());
        assertTrue(store.isLoginEnabled());
        // The passcode is returned in its encrypted form, so it is compared with encryptForUrl of
        // the same text.
        assertEquals(CryptoUtil.encryptForUrl("2468"), store.getSetPassword());
        assertEquals("door-station-1", CryptoUtil.decryptQuietly(store.getLastCallinUser()));

        // at rest no value is readable
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(app.getFilesDir(), "ZalroZa_db.db").getPath(), null, 0);
        Cursor cursor = db.rawQuery("select statusvalue from tblLocalStatus", null);
        while (cursor.moveToNext()) {
            String stored = cursor.getString(0);
            for (String plain : new String[]{"alice", "Secret123", "2468", "door-station-1", "sip.door"}) {
                assertFalse(stored, stored.contains(plain));
            }
        }
        cursor.close();
        db.close();

        // switching to a LAN login forgets the last caller
        store.setLastLogin(true);
        assertTrue(store.isLastLoginLan());
        // After switching to LAN, the last caller decrypts to an empty string.
        assertEquals("", CryptoUtil.decryptQuietly(store.getLastCallinUser()));
    }

    @Test
    public void preferenceReadsBackUnderItsOwnKey() {
        SpUtils.saveValue(app, "ringtone", "3");
        SpUtils.saveValueWithSuffix(app, "log_agreement", "alice", "true");
        app.restart();
        // readValue and getValue return the encrypted form. getValue with the suffix reads what
        // saveValueWithSuffix wrote, and a key that was never saved gives an empty string.
        assertEquals("3", CryptoUtil.decryptQuietly(SpUtils.readValue(app, "ringtone")));
        assertEquals("true", CryptoUtil.decryptQuietly(SpUtils.getValue(app, "log_agreement", "alice")));
        assertEquals("", SpUtils.readValue(app, "newVersion"));
        // No stored key may be empty or contain ringtone, so keys are not kept in plain text
        // either.
        for (String key : SpUtils.getPrefs(app).getAll().keySet()) {
            assertFalse(key, key.isEmpty() || key.contains("ringtone"));
        }
    }
}
