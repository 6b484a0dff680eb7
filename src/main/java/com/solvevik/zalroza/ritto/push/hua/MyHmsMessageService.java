/*
 * Receives HMS push messages and token changes, and turns a new message into a door call
 * notification. onNewToken stores a changed token in shared preferences and marks its registration
 * as failed. It then asks PushTokenManager to upload the token whenever the stored status is not
 * Success. onMessageReceived compares the message timestamp with the last saved one; if it is new,
 * it posts showDefaultNotification to the main executor. checkAndNotify then only wakes the screen
 * when a recent ringtone-channel notification is already shown, or calls showNotification while
 * the app is in the background.
 */
package com.solvevik.zalroza.ritto.push.hua;

import app.push.PushTokenManager;

import app.session.AppContext;

import app.support.AppExecutors;
import app.support.CryptoUtil;
import app.support.FeatureFlags;
import app.support.Logger;
import app.support.SpUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.base.ZalrozaApplication;
import com.solvevik.zalroza.ritto.dispatcher.DispatcherActivity;
import com.solvevik.zalroza.ritto.push.GooglePushService;
import com.solvevik.zalroza.ritto.setting.MuteSettingsActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.RingtoneUtils;
import app.util.WakeLockHolder;

public class MyHmsMessageService extends HmsMessageService {
    private static final String TAG = "MyHmsMessageService";
    public long[] vibratePattern = {800, 50, 400, 30}; // OFF/ON/OFF/ON...


    /**
     * Stores a changed token and registers it again unless the last registration succeeded.
     *
     * @param token token
     */
    @Override
    public void onNewToken(String token) {
        // Every log call passes an empty message while FeatureFlags is disabled, so token and
        // message text are logged only with the flag on.
        Logger.d(TAG, !FeatureFlags.isEnabled() ? "" : "HuaWei onNewToken: " + token);
        String oldToken = CryptoUtil.decryptQuietly(SpUtils.readValue(ZalrozaApplication.getAppContext(), "hua_wei_token"));
        // Clearing the time and setting the status to Fail makes the check below schedule an
        // upload for the new token; an empty token or an unchanged token leaves the stored state
        // untouched.
        if (!TextUtils.isEmpty(token) && !token.equals(oldToken)) {
            SpUtils.saveValue(ZalrozaApplication.getAppContext(), "hua_wei_token", token);
            SpUtils.saveValue(ZalrozaApplication.getAppContext(), "register_token_time", "");
            SpUtils.saveValue(ZalrozaApplication.getAppContext(), "register_token_status", "Fail");
        }

        String status = CryptoUtil.decryptQuietly(SpUtils.readValue(ZalrozaApplication.getAppContext(), "register_token_status"));
        Logger.d(TAG, FeatureFlags.isEnabled() ? "--------- HuaWei token is: " + SpUtils.readValue(ZalrozaApplication.getAppContext(), "hua_wei_token") + " state=" + status : "");
        // An upload that failed earlier is retried even when the service hands over the same token
        // again.
        if (!"Success".equals(status)) { PushTokenManager.getInstance().scheduleTokenUpload(); }
    }

    /**
     * Handles a data message and shows the door call notification when needed.
     *
     * @param message RemoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Logger.d(TAG, !FeatureFlags.isEnabled() ? "" : "HuaWei onMessage Received");
        String strMsg = message.getData();
        Logger.d(TAG, !FeatureFlags.isEnabled() ? "" : "data=" + strMsg);
        String time = null;
        try {
            // A body that is not JSON leaves time null; a JSON body without timestamp yields an
            // empty string.
            JSONObject obj = new JSONObject(strMsg);
            time = obj.optString("timestamp", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Notify only for the first push or a push with a new timestamp
        String oldTime = CryptoUtil.decryptQuietly(SpUtils.readValue(AppContext.application, "push_timestamp"));
        // The new timestamp is saved before the comparison, so a second delivery of the same
        // message finds it already stored.
        SpUtils.saveValue(AppContext.application, "push_timestamp", time);
        // Example: stored "100" and received "100" shows nothing, received "101" notifies; a null
        // old value notifies whatever time holds.
        if (oldTime == null || time != null && !time.equals(oldTime)) {
            // The notification work runs on the main executor rather than on the thread that
            // delivered the message.
            AppExecutors.getMainExecutor().execute(() -> showDefaultNotification());
        }
    }

    /**
     * Acquires a wake lock and releases it on the main executor 100 ms later, so the screen lights
     * briefly without the caller managing the lock.
     */
    public final void wakeUpScreen() {
        Logger.d(TAG, !FeatureFlags.isEnabled() ? "" : "to light the lock screen");
        final WakeLockHolder holder = new WakeLockHolder();
        holder.acquire(getApplicationContext());
        AppExecutors.getMainExecutor().executeDelayed(new Runnable() {
            @Override
            public void run() {
                holder.release();
            }
        }, 100);
    }

    public final void showDefaultNotification() {
        checkAndNotify("");
    }

    /**
     * Scans this app's active notifications to choose between only waking the screen and posting a
     * notification of its own.
     */
    public final void checkAndNotify(String strMsg) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        boolean hasReceiveNotification = false;

        StatusBarNotification[] notes = notificationManager.getActiveNotifications();
        if (null != notes) {
            Logger.w(TAG, !FeatureFlags.isEnabled() ? "" : "==PUSH== notes =" + notes.length);
            StatusBarNotification note;
            String noteChannelId;
            for (int i = 0; i < notes.length; i++) {
                note = notes[i];
                Notification notification = note.getNotification();
                noteChannelId = notification.getChannelId();
                Logger.w(TAG, !FeatureFlags.isEnabled() ? "" : "==PUSH== i =" + i + " noteChannelId=" + noteChannelId +
                        "  note.number=" + notification.number + " " + notification.getSortKey() + " " + notification.getGroup() + " " + notification.category + " " + notification.tickerText + " note.when=" + notification.when + " time=" + (System.currentTimeMillis() - notification.when));

                // Age of the notification in milliseconds, taken from its when timestamp.
                long diffMs = System.currentTimeMillis() - notification.when;
                // Only a notification on a channel RingtoneUtils accepts and younger than 25
                // seconds counts. For example, one posted 10000 ms ago counts and one posted 30000
                // ms ago does not; the loop stops at the first match.
                if (RingtoneUtils.isValidRingtone(notification.getChannelId())) {
                    if (diffMs < 25000) {
                        hasReceiveNotification = true;
                        break;
                    }
                }
            }
        }

        Logger.i(TAG, !FeatureFlags.isEnabled() ? "" : "==PUSH== hasReceiveNotification= " + hasReceiveNotification);
        if (!hasReceiveNotification) {
            boolean bIsForeground = GooglePushService.isAppInForeground(MyHmsMessageService.this);
            Logger.i(TAG, FeatureFlags.isEnabled() ? "==PUSH== sendNotification: recv incoming call," + "bIsForeground =" + bIsForeground : "");
            if (!bIsForeground) {
                // Show our own notification while the app is in the background
                showNotification(notificationManager);
            }
        } else {
            // A recent call notification is already shown, only light the screen
            wakeUpScreen();
        }
    }

    /**
     * The channel id is the ringtone name when isNeedVibratorOrSound with argument 2 returns true,
     * otherwise silent_notification. The method plays that sound itself and posts notification id
     * 10000.
     */
    public void showNotification(NotificationManager notificationManager) {
        String CHANNEL_ID;
        if(MuteSettingsActivity.isNeedVibratorOrSound(MyHmsMessageService.this, 2)) {
            CHANNEL_ID = RingtoneUtils.getRingtoneName(getApplicationContext());
        }
        else {
            CHANNEL_ID = "silent_notification";
        }
        Logger.w(TAG, !FeatureFlags.isEnabled() ? "" : "==PUSH== show my notification...CHANNEL_ID=" + CHANNEL_ID);
        // Cancelling the previous notification with this id lets the new one alert, because
        // FLAG_ONLY_ALERT_ONCE silences an update of a notification that is still shown.
        notificationManager.cancel(10000);
        //Wake up screen and show
        wakeUpScreen();

        // Intent for DispatcherActivity, marked as coming from the push notification
        Intent intent = new Intent(MyHmsMessageService.this, DispatcherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", "notification_push");
        intent.putExtra("notification_id", 10000);

        // Immutable, so the from and notification_id extras reach DispatcherActivity as set here.
        PendingIntent dispatcherIntent = PendingIntent.getActivity(MyHmsMessageService.this, 1, intent, PendingIntent.FLAG_IMMUTABLE);
        // The same check as for the channel id picks the raw resource, so the played ringtone and
        // the notification sound match.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + (MuteSettingsActivity.isNeedVibratorOrSound(MyHmsMessageService.this, 2) ? RingtoneUtils.getRingtoneResId(this):R.raw.silent_notification));
        Ringtone ringtone = RingtoneManager.getRingtone( getApplicationContext(), uri);
        ringtone.play();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyHmsMessageService.this, CHANNEL_ID)
                .setContentText(AppUtils.isGermanLanguage(getApplicationContext()) ? "T\u00fcrruf" : "Door call")
                .setAutoCancel(true)
                .setPriority(2)
                .setSound(uri)
                .setContentIntent(dispatcherIntent);

        if(AppUtils.isSpecialDevice()) {
            builder.setSmallIcon(R.mipmap.icon_pixel_notification);
        }
        else {
            builder.setSmallIcon(R.mipmap.app_logo);
        }
        // 1 is NotificationCompat.VISIBILITY_PUBLIC, which shows the full content on the lock
        // screen.
        builder.setVisibility(1);

        builder.setFullScreenIntent(PendingIntent.getActivity(MyHmsMessageService.this, 1, new Intent(), PendingIntent.FLAG_IMMUTABLE), false);
        String channelName =  getString(R.string.app_name);
        // Creating a channel that already exists does not change its importance or sound, so the
        // first creation of each channel id fixes them.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);

        notificationManager.createNotificationChannel(channel);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        // The fixed id matches the cancel above and the notification_id extra, so each door call
        // replaces the previous one.
        notificationManager.notify(10000, notification);
    }
}
