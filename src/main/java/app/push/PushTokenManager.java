/*
 * Obtains a push token from Firebase or Huawei HMS, keeps it in shared preferences, uploads it
 * through PushMessageHelper and unbinds it when login is no longer enabled. registerPush checks
 * the stored login settings, then selectPushChannel fetches a token for one provider, and both
 * fetch paths end in scheduleTokenUpload, which runs pushTokenToServer on the network executor. A
 * failed or token-less upload posts message 1 to a private handler thread five seconds later, and
 * that message reruns registerPush, so the cycle repeats until an upload succeeds or a login check
 * stops it. pushType, fcmFailed and the preference keys for tokens and registration status are
 * shared across these steps.
 */
package app.push;

import app.session.AppContext;

import app.support.CryptoUtil;
import app.support.FeatureFlags;
import app.support.Logger;
import app.support.SpUtils;
import app.support.AppExecutors;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.solvevik.zalroza.ritto.base.ZalrozaApplication;
import com.solvevik.utils.UpdateTokenWorker;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import app.instance.InstanceCache;

import app.util.AppUtils;
import app.util.DeviceCheck;
import app.util.PushProvider;

import app.network.NetworkUtils;

import zalroza.settings.SettingsStore;
import zalroza.settings.AccountInfo;

import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.Constraints;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

/**
 * google 推送
 */
public class PushTokenManager {
    /**
     * Called only from the FCM callback, and only when the fetch failed and no earlier FCM token
     * is stored.
     */
    private TokenListener listener;
    private final int maxRetries = 5;
    /**
     * Written by the FCM completion callback and read by hasFcmError.
     */
    private boolean fcmFailed;
    /**
     * Only stored and returned; nothing in this class branches on it.
     */
    private boolean registering = false;
    private static PushTokenManager instance;
    /**
     * Runs on its own HandlerThread, so retries of registerPush, including its settings reads,
     * happen off the main thread.
     */
    private Handler handler;
    /**
     * Stays FCM until selectPushChannel runs; it picks the token key pushTokenToServer checks and
     * the input passed to the periodic worker.
     */
    private PushProvider pushType = PushProvider.FCM;
    private Context context;

    public interface TokenListener {
        void onFailed();
    }

    /**
     * Synchronized lazy creation, so the handler thread is started only once per process.
     */
    public static synchronized PushTokenManager getInstance() {
        if (instance == null) {
            instance = new PushTokenManager();
        }
        return instance;
    }

    private PushTokenManager() {
        fcmFailed = false;
        context = AppContext.application;
        // The thread is started and never quit, so it lives as long as the process.
        HandlerThread handlerThread = new HandlerThread("auto_register_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                // dispatchMessage is overridden as a whole, so messages other than 1 are dropped
                // rather than passed to a callback.
                if (msg.what == 1) {
                    registerPush();
                }
            }
        };
    }

    /**
     * 推送获取失败
     */
    public boolean hasFcmError() {
        // On the Huawei channel this reports false whatever fcmFailed holds.
        if (pushType == PushProvider.FCM) {
            return fcmFailed;
        }
        return false;
    }

    public boolean isRegistering() {
        return registering;
    }

    /**
     * 取消推送注册
     */
    public void cancelRegisterRetry() {
        // Removes every queued retry; when none is queued nothing happens.
        if (handler.hasMessages(1)) {
            Logger.d("GooglePushManager", "stop register....");
            handler.removeMessages(1);
        }
    }

    /**
     * 设置状态
     */
    public void setRegistering(boolean registering) {
        this.registering = registering;
    }

    /**
     * 上传token
     */
    public void scheduleTokenUpload() {
        // When the network executor is null, no upload runs and no retry is queued.
        Logger.i("GooglePushManager", "updateTokenToServer,state=" + CryptoUtil.decryptQuietly(SpUtils.readValue(context, "register_token_status")));
        Executor diskIo = AppExecutors.getNetworkExecutor();
        if (diskIo != null) {
            diskIo.execute(this::pushTokenToServer);
        }
    }

    public void setListener(TokenListener listener) {
        this.listener = listener;
    }

    public PushProvider getPushType() {
        return pushType;
    }

    /**
     * 推送设备,保存设备信息
     */
    private void pushTokenToServer() {
        // Only emptiness is checked here; PushMessageHelper.register performs the upload for the
        // chosen provider.
        String tokenValue = pushType == PushProvider.HUAWEI ?
                SpUtils.readValue(context, "hua_wei_token") : SpUtils.readValue(context, "fcm_token");
        if (!TextUtils.isEmpty(tokenValue)) {
            boolean isSuccess = PushMessageHelper.register(pushType);
            String curData = AppUtils.formatDate("yyyy-MM-dd HH:mm:ss");
            Logger.d("GooglePushManager", "token push result=" + isSuccess);
            if (isSuccess) {
                // Records the timestamp with status "Success", then drops retries that may have
                // been queued meanwhile.
                saveRegisterResult(isSuccess, curData);
                cancelRegisterRetry();
            } else {
                // Five seconds later registerPush runs again and fetches a fresh token, so a
                // failing server keeps this loop going every 5 s.
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        } else {
            handler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    /**
     * 推送注册
     */
    public void registerPush() {
        Logger.d("GooglePushManager", FeatureFlags.isEnabled() ? "register..." : "");
        // Clearing first keeps a direct call from leaving a second retry queued behind it.
        cancelRegisterRetry();
        SettingsStore dao = new SettingsStore(AppContext.application);
        if (dao.isLastLoginLan()) return;
        SettingsStore settingsDao = new SettingsStore(context);
        // Returning here queues no retry, so this ends any running retry loop.
        if (!settingsDao.isLoginEnabled()) {
            Logger.d("GooglePushManager", FeatureFlags.isEnabled() ? "register...dao.isAutoLogin() = " + settingsDao.isLoginEnabled() : "");
            return;
        }
        AccountInfo lastLoginInfo = new SettingsStore(AppContext.application).getCurrentCredentials();
        final String userName = lastLoginInfo.userName;
        Logger.d("GooglePushManager", FeatureFlags.isEnabled() ? "register...lastLoginInfo.mServer=" + lastLoginInfo.server : "");
        // The stored server is decrypted and reduced to its host; both host and user name must be
        // non-empty before a channel is picked.
        String serverIp = NetworkUtils.getHost(CryptoUtil.decryptQuietly(lastLoginInfo.server));
        if (!TextUtils.isEmpty(serverIp) && !TextUtils.isEmpty(userName)) {
            selectPushChannel();
        }
    }

    /**
     * 推送注册结果
     */
    public void saveRegisterResult(boolean isSuccess, String regData) {
        // checkAutoUnbind reads this status, so "Success" marks a registration that may later need
        // unbinding.
        if (isSuccess) {
            SpUtils.saveValue(context, "register_token_time", regData);
            SpUtils.saveValue(context, "register_token_status", "Success");
        } else {
            SpUtils.saveValue(context, "register_token_status", "Fail");
            SpUtils.saveValue(context, "register_token_time", "");
        }
    }

    /**
     * 选择推送方式
     */

    private void selectPushChannel() {
        boolean isHWPhone = DeviceCheck.isHuawei();
        // The Huawei channel needs both device checks to pass; otherwise FCM is used.
        boolean isHuawei = isHWPhone && DeviceCheck.isEmui();
        if (isHuawei) {
            Logger.d("GooglePushManager", FeatureFlags.isEnabled() ? "can use huawei push" : "");
            pushType = PushProvider.HUAWEI;
            fetchHuaweiTokenAsync();
        } else {
            pushType = PushProvider.FCM;
            fetchFcmToken();
        }
        Logger.d("GooglePushManager", FeatureFlags.isEnabled() ? "it's huawei phone=" + isHWPhone + " pushType=" + pushType.name() : "");
    }

    /**
     * 获取google push token
     */
    private void fetchFcmToken() {
        Logger.d("GooglePushManager", FeatureFlags.isEnabled() ? "get token..." : "");
        // Without an executor argument, the Task runs this listener on the main thread.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    String token = null;
                    if (!task.isSuccessful()) {
                        fcmFailed = true;
                        Logger.d("GooglePushManager", FeatureFlags.isEnabled() ? "getInstanceId failed:" + task.getException() : "");
                    } else {
                        fcmFailed = false;
                        token = task.getResult();
                        Logger.d("GooglePushManager", FeatureFlags.isEnabled() ? "------- get FCM token: " + token : "");
                    }
                    String lastToken = CryptoUtil.decryptQuietly(SpUtils.readValue(context, "fcm_token"));
                    // A stored token clears the failure flag, so a failed fetch with an earlier
                    // token on file does not notify the listener and the upload still goes ahead.
                    if (!TextUtils.isEmpty(lastToken)) {
                        fcmFailed = false;
                    }
                    if (fcmFailed) {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                    // A new token replaces the stored one and resets status to "Fail" with an
                    // empty time; the upload is scheduled whether or not the token changed.
                    if (!TextUtils.isEmpty(token) && !token.equals(lastToken)) {
                        SpUtils.saveValue(context, "fcm_token", token);
                        SpUtils.saveValue(context, "register_token_time", "");
                        SpUtils.saveValue(context, "register_token_status", "Fail");
                    }
                    scheduleTokenUpload();
                });
    }

    /**
     * 获取huawei push token
     */
    private void fetchHuaweiToken() {
        try {
            // getToken blocks, which is why fetchHuaweiTokenAsync runs this method on the disk IO
            // executor.
            String appId = InstanceCache.getInstance(context).getString("client/app_id");
            String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
            Logger.d("GooglePushManager", FeatureFlags.isEnabled() ? "--------- HuaWei token is: " + token : "");
            String lastToken = CryptoUtil.decryptQuietly(SpUtils.readValue(context, "hua_wei_token"));
            if (!TextUtils.isEmpty(token)) {
                if (!token.equals(lastToken)) {
                    SpUtils.saveValue(context, "hua_wei_token", token);
                    SpUtils.saveValue(context, "register_token_time", "");
                    SpUtils.saveValue(context, "register_token_status", "Fail");
                }
            }
            Logger.d("GooglePushManager", FeatureFlags.isEnabled() ? "--------- HuaWei token is: " + SpUtils.readValue(context, "hua_wei_token") : "");
            scheduleTokenUpload();
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * huawei push异步获取token
     */
    private void fetchHuaweiTokenAsync() {
        AppExecutors.getDiskIoExecutor().execute(this::fetchHuaweiToken);
    }

    /**
     * 自动解绑
     */
    private void autoUnbind(AccountInfo lastLoginInfo) {
        /*
         * 解绑
         * */

        boolean isUnBindSuccess = PushMessageHelper.unbind(lastLoginInfo.server, lastLoginInfo.userName);
        // Resetting status to "Fail" keeps checkAutoUnbind from unbinding twice; a failed unbind
        // leaves "Success", so a later check tries again.
        Logger.d("GooglePushManager", "auto unbind,isSuccess = " + isUnBindSuccess);
        if (isUnBindSuccess) {
            saveRegisterResult(false, "");
        }
    }


    /**
     * 更新token
     */
    public void startUpdateTokenWorker() {
        Logger.d("GooglePushManager", "startUpdateTokenWorker....");
        // cancelAllWork cancels every WorkManager job of the app, not just the tagged upload
        // worker.
        cancelAllWorkers();
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        Data inputData = new Data.Builder().putString("pushType", pushType.name()).build();
        // Runs every 15 minutes, WorkManager's shortest period, starting 2 minutes after enqueue
        // and only while a network is connected; the worker receives the provider name under
        // "pushType".
        PeriodicWorkRequest contentWorkRequest = new PeriodicWorkRequest.Builder(UpdateTokenWorker.class,
                15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setInputData(inputData)
                .setInitialDelay(2, TimeUnit.MINUTES)
                .addTag("Period UploadToken")
                .build();
        WorkManager.getInstance(ZalrozaApplication.getAppContext()).enqueue(contentWorkRequest);
    }

    /**
     * 取消任务
     */
    public void cancelAllWorkers() {
        Logger.d("GooglePushManager", "cancelAllWorker....");
        WorkManager.getInstance(ZalrozaApplication.getAppContext()).cancelAllWork();
    }

    /**
     * 如果推送且注册过token,则需要判断上次的token是否已办理过解绑,如果没有则要自动解绑
     */
    public void checkAutoUnbind() {
        String state = CryptoUtil.decryptQuietly(SpUtils.readValue(context, "register_token_status"));
        SettingsStore dao = new SettingsStore(context);
        boolean autoLogin = dao.isLoginEnabled();
        // Unbinding is needed only when the last upload succeeded and login has since been
        // disabled; the pending retry is cancelled so registration does not start again.
        if ("Success".equals(state) && !autoLogin) {
            cancelRegisterRetry();
            Logger.w("GooglePushManager", "need to auto unbind...");
            AccountInfo lastLoginInfo = dao.getCurrentCredentials();
            // The credentials must exist, the last login must not be LAN, and user name and server
            // must be non-empty; the unbind call then runs on the network executor.
            if (lastLoginInfo != null && !dao.isLastLoginLan() && !TextUtils.isEmpty(lastLoginInfo.userName) &&
                    !TextUtils.isEmpty(lastLoginInfo.server)) {
                AppExecutors.getNetworkExecutor().execute(() -> autoUnbind(lastLoginInfo));
            }
        }
    }
}
