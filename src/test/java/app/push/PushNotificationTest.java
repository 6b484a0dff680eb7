/*
 * Drives door-call pushes through the FCM and HMS message services and inspects the notification
 * they leave under id 10000. push sends an FCM message, waits until the service has stored that
 * push's time as the last timestamp, then runs the main looper so posted notification work
 * completes before the notification is read.
 */
package app.push;

import static app.push.PushTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.firebase.messaging.RemoteMessage;
import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.callui.PhoneCallActivity;
import com.solvevik.zalroza.ritto.dispatcher.DispatcherActivity;
import com.solvevik.zalroza.ritto.push.GooglePushService;
import com.solvevik.zalroza.ritto.push.hua.MyHmsMessageService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.support.CryptoUtil;
import app.support.SpUtils;
import app.util.RingtoneUtils;

/** Door-call pushes, FCM and HMS, while the app is in the background. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** The device plays the app's sounds; the ringer is on vibrate, where the mute schedule counts. */
    @Before
    public void sounds() {
        // ShadowMediaPlayer can only prepare sources registered here; each gets a 1000 ms duration
        // and no preparation delay.
        for (int sound : new int[]{RingtoneUtils.getRingtoneResId(app), R.raw.silent_notification}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://"
                    + app.getPackageName() + "/" + sound)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }

    void send(String title, String time) {
        Robolectric.setupService(GooglePushService.class).onMessageReceived(
                new RemoteMessage.Builder("door").addData("title", title).addData("time", time).build());
    }

    /** The door-call notification as the given push leaves it (null when none). */
    Notification push(String title, String time) throws Exception {
        send(title, time);
        await(() -> time.equals(CryptoUtil.decryptQuietly(SpUtils.readValue(app, "push_timestamp"))));
        // The short sleep and the idle give work posted after the timestamp is saved time to run
        // before the notification is read.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getNotification(10000);
    }

    @Test
    public void doorCallPushesShowDropAndRemoveTheCallAndATapOpensTheCallScreen() throws Exception {
        SpUtils.saveValue(app, "muteNotiEnable", "0");
        assertEquals(RingtoneUtils.getRingtoneName(app), push("incoming", "1").getChannelId());
        notifications.cancelAll();
        // The timestamp is already 1, so the wait passes at once; a push repeating the last time
        // must raise no notification.
        assertNull(push("incoming", "1"));

        SpUtils.saveValue(app, "muteNotiEnable", "1");
        // With the mute setting on and the ringer on vibrate, the call goes to the silent channel.
        assertEquals("silent_notification", push("incoming", "2").getChannelId());
        // A hungup push must remove the call notification.
        assertNull(push("hungup", "3"));

        Intent tap = shadowOf(push("incoming", "4").contentIntent).getSavedIntent();
        DispatcherActivity dispatcher = Robolectric.buildActivity(DispatcherActivity.class, tap).setup().get();
        assertEquals(PhoneCallActivity.class.getName(),
                shadowOf(dispatcher).getNextStartedActivity().getComponent().getClassName());
        // Opening the dispatcher from the tap starts the call screen and leaves no call
        // notification.
        assertNull(shadowOf(notifications).getNotification(10000));
    }

    @Test
    public void hmsPushShowsTheCallAndAPushDuringAPhoneCallTheShortAlert() throws Exception {
        Robolectric.setupService(MyHmsMessageService.class)
                .onMessageReceived(new com.huawei.hms.push.RemoteMessage("{\"timestamp\":\"7\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RingtoneUtils.getRingtoneName(app), shadowOf(notifications).getNotification(10000).getChannelId());

        notifications.cancelAll();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        send("incoming", "8");
        // With READ_PHONE_STATE granted the service can see the off-hook call; the push then posts
        // exactly one notification, and it is not the call notification.
        await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        assertNull(shadowOf(notifications).getNotification(10000));
    }
}
