/*
 * Handles Firebase Cloud Messaging traffic for door-call alerts: new tokens and data messages.
 * onMessageReceived logs the payload on the disk IO executor and passes it to handlePushMessage,
 * which drops everything after a LAN login and otherwise branches on CallStateUtil.getCallState.
 * With a non-zero state, an incoming title while the app is in the background posts showCallAlert
 * to the main thread; with zero, a message whose time field differs from the stored push_timestamp
 * posts handleCallStatus, which shows, cancels or only wakes the screen for the alert with fixed
 * id 10000. onNewToken stores a changed token, marks registration Fail and schedules an upload
 * until the stored status reads Success.
 */
package com.solvevik.zalroza.ritto.push;

import app.push.PushTokenManager;

import app.support.AppExecutors;
import app.support.CallStateUtil;
import app.support.CryptoUtil;
import app.support.FeatureFlags;
import app.support.ForegroundTracker;
import app.support.Logger;
import app.support.SpUtils;

import app.session.AppContext;
import zalroza.settings.SettingsStore;
import app.util.AppUtils;
import app.util.RingtoneUtils;
import app.util.WakeLockHolder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.base.ZalrozaApplication;
import com.solvevik.zalroza.ritto.dispatcher.DispatcherActivity;
import com.solvevik.zalroza.ritto.setting.MuteSettingsActivity;

import java.util.Iterator;
import java.util.Map;

public class GooglePushService extends FirebaseMessagingService {

    /**
     * Vibration timings in milliseconds, starting with a delay: wait 800, vibrate 50, pause 400,
     * vibrate 30; used by the notification builder and by the Vibrator in showCallAlert.
     */
    public long[] vibratePattern = new long[]{800, 50, 400, 30};
    /**
     * Id for showCallAlert notifications, raised before each post, so the first alert uses 200001
     * and later ones 200002 and up; kept apart from the fixed id 10000.
     */
    public int notificationId = 200000;

    /**
     * The answer comes from the ForegroundTracker singleton rather than from the passed context.
     */
    public static boolean isAppInForeground(Context context) {
        ForegroundTracker tracker = ForegroundTracker.getInstance();
        return tracker.isAppForeground();
    }




    /**
     * getActiveNotifications lists only this app's posted notifications, so the scan looks for one
     * of its own alerts on a ringtone channel posted less than 25 s ago; if one is found, the
     * status is ignored and the screen is only woken.
     */
    public final void handleCallStatus(String callStatus) {
        NotificationManager msgService = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        boolean hasReceiveNotification = false;


        StatusBarNotification[] notes = msgService.getActiveNotifications();
        if (notes != null) {
            Logger.w("GooglePushService", FeatureFlags.isEnabled()?"==PUSH== notes ="+notes.length : "");
            for (int i = 0; i < notes.length; i++) {
                Notification note = notes[i].getNotification();
                Logger.w("GooglePushService",FeatureFlags.isEnabled()?
                        "==PUSH== i ="+i+" note="+note.getChannelId()+" "+note.number
                                +" "+note.getSortKey()+" "+note.getGroup()+" "+note.category
                                +" "+note.tickerText+" "+note.when+" time="+(System.currentTimeMillis()-note.when) : "");

                // Example: a note posted 10 000 ms ago gives timeoff 10000, below 25000, so it
                // counts as a recent alert; one posted 30 s ago gives 30000 and does not.
                long timeoff = System.currentTimeMillis() - note.when;
                // 25 秒内已有本应用的来电通知时,不再重复提醒
                if(RingtoneUtils.isValidRingtone(note.getChannelId()) && timeoff < 25000){
                    hasReceiveNotification = true;
                    break;
                }
            }
        }
        Logger.i("GooglePushService", FeatureFlags.isEnabled()?"==PUSH== hasReceiveNotification= " + hasReceiveNotification : "");

        if (!hasReceiveNotification) {
            if ("incoming".equalsIgnoreCase(callStatus)) {
                Logger.i("GooglePushService", FeatureFlags.isEnabled()?"==PUSH== sendNotification: recv incoming call" : "");
                // In the foreground nothing is posted; otherwise all of the app's notifications,
                // including earlier showCallAlert ones, are cleared before the new alert.
                if (!isAppInForeground(this)) {
                    msgService.cancelAll();
                    showIncomingNotification(msgService);
                }
            } else if ("hungup".equalsIgnoreCase(callStatus)) {
                Logger.i("GooglePushService", FeatureFlags.isEnabled()?"sendNotification: recv hangup" : "");
                msgService.cancel(10000);
            }
        }else {
            lightLockScreen();
        }
    }

    /**
     * Holds a wake lock taken through WakeLockHolder for 100 ms, releasing it from a task delayed
     * on the main executor; the holder is final so the task can reach it.
     */
    public final void lightLockScreen() {
        Logger.d("GooglePushService", FeatureFlags.isEnabled()?"to light the lock screen":"");
        final WakeLockHolder lockHolder = new WakeLockHolder();
            lockHolder.acquire(getApplicationContext());
            AppExecutors.getMainExecutor().executeDelayed(new Runnable() {
            @Override
            public void run() {
                lockHolder.release();
            }
        }, 100);
    }

    public void showIncomingNotification(NotificationManager msgService) {
        Logger.w("GooglePushService", FeatureFlags.isEnabled()?"==PUSH== show my notification...":"");
        String CHANNEL_ID;
        // The check with argument 2 picks the sound: the user's ringtone name becomes the channel
        // id, otherwise the silent channel is used; the check with argument 1 further down gates
        // vibration.
        if(MuteSettingsActivity.isNeedVibratorOrSound(this,2)){
            CHANNEL_ID = RingtoneUtils.getRingtoneName(getApplicationContext());
        }else{
            CHANNEL_ID = "silent_notification";
        }
        // Removes any current alert with the same fixed id before reposting it.
        msgService.cancel(10000);
        lightLockScreen();

        Intent intent = new Intent(GooglePushService.this, DispatcherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", "notification_push");
        intent.putExtra("notification_id", 10000);
        PendingIntent pendingIntent = PendingIntent.getActivity(GooglePushService.this, 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri path = Uri.parse("android.resource://" + getPackageName() + "/" + (MuteSettingsActivity.isNeedVibratorOrSound(this,2)?RingtoneUtils.getRingtoneResId(this):R.raw.silent_notification));
        Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), path);
        ringtone.play();

        // Priority 2 is PRIORITY_MAX and visibility 1 is VISIBILITY_PUBLIC, so the alert shows in
        // full on the lock screen; the one-element pattern {0} is a zero delay with no vibration.
        NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(GooglePushService.this, CHANNEL_ID)
                .setContentTitle(getString(R.string.main_title_entry))
                .setContentText((AppUtils.isGermanLanguage(getApplicationContext()) ? "Türruf" : "Door call"))
                .setAutoCancel(true)
                .setPriority(2)
                .setSound(path)
                .setVibrate(MuteSettingsActivity.isNeedVibratorOrSound(this,1)?vibratePattern:new long[]{0})
                .setVisibility(1)
                .setContentIntent(pendingIntent);
        if(AppUtils.isSpecialDevice()){
            mBuilder.setSmallIcon(R.mipmap.icon_pixel_notification);
        }else{
            mBuilder.setSmallIcon(R.mipmap.app_logo);
        }
        mBuilder.setVisibility(1);


        mBuilder.setFullScreenIntent(PendingIntent.
                        getActivity(GooglePushService.this, 1,
                                new Intent(),
                                PendingIntent.FLAG_IMMUTABLE),
                false);


        // Builds the notification and issues it.
        String name = getString(R.string.app_name);
        // Creating a channel whose id already exists does not change its importance or sound, and
        // since Android 8 the channel decides those; because the id follows the ringtone choice,
        // each ringtone gets a channel of its own.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
        msgService.createNotificationChannel(notificationChannel);
        Notification note = mBuilder.build();
        note.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        // Uses the fixed id 10000, the same one handleCallStatus cancels on hungup and the
        // DispatcherActivity intent carries as notification_id.
        msgService.notify(10000, note);
    }


    @Override
    public void onNewToken(String token) {
        Logger.d("GooglePushService", FeatureFlags.isEnabled()? "onNewToken":"");
        String state;
        String local_token = CryptoUtil.decryptQuietly(SpUtils.readValue(ZalrozaApplication.getAppContext(), "fcm_token"));
        // A non-empty token that differs from the stored one is saved, its registration time
        // cleared and its status set to Fail, which makes the check below schedule an upload; an
        // empty token skips saving but the status check still runs.
        if (!TextUtils.isEmpty(token)) {
            if (!token.equals(local_token)) {
                SpUtils.saveValue(ZalrozaApplication.getAppContext(), "fcm_token", token);
                SpUtils.saveValue(ZalrozaApplication.getAppContext(), "register_token_time", "");
                SpUtils.saveValue(ZalrozaApplication.getAppContext(), "register_token_status", "Fail");
            }
        }
        state = CryptoUtil.decryptQuietly(SpUtils.readValue(ZalrozaApplication.getAppContext(), "register_token_status"));
        Logger.d("GooglePushService", FeatureFlags.isEnabled()? "--------- fcm token state=" + state:"");
        // An unchanged token whose status is Success schedules nothing; any other status,
        // including none stored, schedules PushTokenManager's upload.
        if (!"Success".equals(state)){
            PushTokenManager pushTokenManager = PushTokenManager.getInstance();
            pushTokenManager.scheduleTokenUpload();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Logger.d("GooglePushService", FeatureFlags.isEnabled()? "onMessageReceived...":"");
        // The payload is logged and processed off the main thread on the disk IO executor;
        // handlePushMessage posts any notification work back to the main executor.
        Runnable codeBlock = new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = remoteMessage.getData();
                Logger.d("GooglePushService", FeatureFlags.isEnabled()? "onMessageReceived...map="+map.size():"");

                Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    Logger.d("GooglePushService", FeatureFlags.isEnabled()? entry.getKey() + ":" + entry.getValue():"");
                }


                handlePushMessage(map);
            }
        };
        AppExecutors.getDiskIoExecutor().execute(codeBlock);
    }



    public final void handlePushMessage(Map map) {
        // After a LAN login every push message is ignored.
        if (new SettingsStore(AppContext.application).isLastLoginLan()) {
            return;
        }
        int callState = CallStateUtil.getCallState(AppContext.application);
        Logger.d("GooglePushService", FeatureFlags.isEnabled()?"onMessageReceived...getCallState="+callState:"");
        // With a non-zero call state the push_timestamp check is skipped and not updated, and only
        // an incoming title while the app is in the background raises an alert.
        if (callState != 0) {
            if ("incoming".equalsIgnoreCase((String) map.get("title")) && !isAppInForeground(GooglePushService.this)) {
                AppExecutors.getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        showCallAlert();
                    }
                });
            }
        } else {

            String newTimeStamp = (String) map.get("time");
            String localTimeStamp = CryptoUtil.decryptQuietly(SpUtils.readValue(AppContext.application, "push_timestamp"));
            // The new time is stored before the comparison, so it becomes the baseline for the
            // next message even when this one is not shown.
            SpUtils.saveValue(AppContext.application, "push_timestamp", newTimeStamp);

            // Example: nothing stored yet gives true; stored A and new B gives true; stored A and
            // new A is a duplicate and gives false; a missing time with something stored also
            // gives false.
            boolean showNotificationFlag = localTimeStamp == null || (newTimeStamp != null && !newTimeStamp.equals(localTimeStamp));
            Logger.d("GooglePushService", FeatureFlags.isEnabled()?"onMessageReceived...newTimeStamp="+newTimeStamp+" localTimeStamp="+localTimeStamp:"");
            Logger.d("GooglePushService", FeatureFlags.isEnabled()?"onMessageReceived...showNotificationFlag="+showNotificationFlag+" title="+map.get("title"):"");
            if (showNotificationFlag) {
                AppExecutors.getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        handleCallStatus((String) map.get("title"));
                    }
                });
            }
        }
    }


    /**
     * Alert for an incoming push while the call state is non-zero: it replaces the previous alert
     * by cancelling its id and posting under the next one, plays the sound directly, and vibrates
     * through the Vibrator when the setting allows.
     */
    public void showCallAlert() {
        String CHANNEL_ID;
        if(MuteSettingsActivity.isNeedVibratorOrSound(this,2)){
            CHANNEL_ID = RingtoneUtils.getRingtoneName(getApplicationContext());
        }else{
            CHANNEL_ID = "silent_notification";
        }
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);

        notificationId++;

        Intent intent = new Intent(GooglePushService.this, DispatcherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", "notification_push");
        intent.putExtra("notification_id", notificationId);
        PendingIntent pendingIntent = PendingIntent.getActivity(GooglePushService.this, 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Uri path = Uri.parse("android.resource://" + getPackageName() + "/" + (MuteSettingsActivity.isNeedVibratorOrSound(this,2)?RingtoneUtils.getRingtoneResId(this):R.raw.silent_notification));


        Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), path);
        ringtone.play();
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(GooglePushService.this, CHANNEL_ID)
                        .setContentTitle(getString(R.string.main_title_entry))
                        .setContentText((AppUtils.isGermanLanguage(getApplicationContext()) ? "Türruf" : "Door call"))
                        .setAutoCancel(true)
                        .setPriority(2)
                        .setSound(path)
                        .setContentIntent(pendingIntent);
        if(AppUtils.isSpecialDevice()){
            mBuilder.setSmallIcon(R.mipmap.icon_pixel_notification);
        }else{
            mBuilder.setSmallIcon(R.mipmap.app_logo);
        }


        // Builds the notification and issues it.
        String name = getString(R.string.app_name);
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);

        mNotificationManager.createNotificationChannel(notificationChannel);
        Notification note = mBuilder.build();

        mNotificationManager.notify(notificationId, note);
        // Repeat index -1 plays the pattern once; this builder has no setVibrate, so vibration
        // comes only from here.
        if(MuteSettingsActivity.isNeedVibratorOrSound(this,1)){
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(vibratePattern, -1);
        }
    }
}
