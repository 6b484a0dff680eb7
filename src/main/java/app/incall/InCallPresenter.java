/*
 * Drives an intercom call screen. It takes call, registration, room-state, network and locale
 * events, keeps the call and login state, and turns them into calls on CallView. User actions from
 * the view, such as accept, monitor, hang up, open door, light, scene and screenshot, go out
 * through the MessageClient from ServiceLocator. The calls must come in the order constructor,
 * initialize(), start(), destroy(): initialize() builds the collaborators the listeners use, and
 * start() pulls the current call and registration state. Event callbacks store state and post view
 * work to the main executor. Wrong door-password attempts are counted and persisted through
 * SpUtils, and three of them within three minutes make isDoorLockedOut report true.
 */
package app.incall;

import messaging.HandlerDispatcher;
import messaging.IgnoreHandler;
import messaging.JsonMessages;
import messaging.RejectHandler;
import app.message.BaseMessage;
import app.message.ResultCallback;
import app.security.AppConfig;
import app.session.AppContext;
import app.session.AutoLoginManager;
import app.sip.CallImpl;
import app.support.AppExecutors;
import app.support.CallStateUtil;
import app.support.CryptoUtil;
import app.support.FeatureFlags;
import app.support.Logger;
import app.support.NetworkMonitor;
import app.network.NetworkUtils;
import app.support.SpUtils;
import app.support.ToastUtils;
import app.util.AppUtils;
import app.util.ImageFileUtils;

import zalroza.settings.AccountInfo;
import zalroza.settings.SettingsStore;

import app.service.MessageClient;
import app.service.ResponseReceiver;
import app.service.ServiceLocator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.widget.Toast;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.base.ZalrozaApplication;
import com.solvevik.zalroza.ritto.bean.DeviceState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.pjsip.pjsua2.VideoWindowHandle;

/**
 * Implements CallControl for one CallView. It holds its own copy of the call and registration
 * state, which only the callbacks, start() and the user-action methods update.
 */
public class InCallPresenter implements CallControl {
    private static final String TAG = "InCallPresenter";
    /**
     * True while an open-door request is in flight. It is read through isDoorOpening().
     */
    boolean doorOpening = false;
    final int maxRetryCount = 5;
    /** Failed switches to callback in a row; switchToCallback sends again while it is under maxRetryCount. */
    int callbackRetryCount = 0;
    /**
     * Wrong-password failures from the door opener. Each change goes to storage through
     * setFailOpenDoorCount, and from three onward the password dialog is shown and isDoorLockedOut
     * returns true.
     */
    int failOpenDoorCount = 0;
    /**
     * Time of the last successful unlock in milliseconds, or -1 if none has happened since
     * construction.
     */
    long lastUnlockTime = -1;
    /**
     * Time of the most recent wrong-password failure, or -1 when there is none. With -1 the
     * three-minute expiry test always passes, because now minus -1 is far above 180000 ms.
     */
    long lastOpenDoorFailTime = -1;

    private CallView callView;

    private CallImpl currentCall;
    private MessageClient sipCall;
    /**
     * Holds one of the PJSIP_INV_STATE_* values reported by sipCall. accept() treats 0 like a
     * disconnected call.
     */
    private int callState;
    /**
     * Holds one of the LOGIN_* values. start() turns a 0 from sipCall into LOGIN_LOST.
     */
    private int regState;

    private Context appContext;
    NetworkMonitor networkMonitor;
    /**
     * isCallback and isMonitoring are never both true, because every place that sets one to true
     * clears the other. updateCallView and the disconnect toast depend on this.
     */
    boolean isCallback = false;
    boolean isMonitoring = false;
    /**
     * Id of the current incoming call. Outgoing monitor and callback calls set it to null, so
     * onCallTsxState never matches them.
     */
    String callId;
    private HandlerDispatcher handler;

    /**
     * Received video byte total seen on the last checkVideoStream tick. It is 0 until data
     * arrives, and hangUp and a disconnect reset it.
     */
    long lastVideoBytes = 0;
    int noVideoCount = 0;
    /**
     * Guards captureScreen so only one PixelCopy request is pending.
     */
    boolean isSavingPicture = false;

    /**
     * Set true by startIncomingCall and onPreviewReady. Cleared by accept, hangUp and onCallEnded.
     * updateCallView and checkNoVideo branch on it.
     */
    boolean callAnswered;
    boolean firstVideoData = false;
    boolean loginRetryFlag = false;

    private RoomStateObserver deviceMonitor;
    private LightOnMessage lightOnMessage;
    private SettingsStore accountManager;

    private LanguageChangeReceiver languageReceiver;

    /**
     * The network listener added here calls sipCall and deviceMonitor, which only exist after
     * initialize().
     */
    public InCallPresenter(Context appContext, CallView callView) {
        this.appContext = appContext;
        this.callView = callView;
        // Hands this presenter to the view so its buttons can call back into it.
        callView.onResult(this);

        networkMonitor = NetworkMonitor.getInstance(this.appContext);
        networkMonitor.addListener(networkStateListener);

        languageReceiver = new LanguageChangeReceiver();
    }

    /**
     * Stores lastOpenDoorFailTime as a decimal string under "last_lock_time", the key
     * loadSavedState reads back.
     */
    private void saveLastLockTime() {
        SpUtils.saveValue(appContext, "last_lock_time", lastOpenDoorFailTime + "");
    }

    @Override
    public void setVideoWindow(VideoWindowHandle v) {
        sipCall.setVideoWindow(v);
    }

    /**
     * Runs on the disk IO executor through openDoor(). The request needs both a last caller and a
     * stored door key. With no key the lock-password screen opens with false. With no caller a
     * toast is shown and the unlock button is enabled again.
     */
    private void checkAndOpenDoor() {
        AccountInfo acc = accountManager.getCurrentCredentials();
        final String remoteUser = accountManager.getLastCallinUser();
        // doorOpening backs isDoorOpening. It is set here and cleared by the DoorOpener callbacks,
        // or below when there is no caller.
        setDoorOpening(true);
        if (!TextUtils.isEmpty(remoteUser)) {
            String sipPwd = acc.doorKey;
            if (!TextUtils.isEmpty(sipPwd)) {
                DoorOpener sender = new DoorOpener();
                sender.setCallback(openDoorListener);
                sender.openDoor(sipPwd, remoteUser);
            } else {
                setDoorOpening(false);
                callView.startLockPwdActivity(false);
            }
        } else if (TextUtils.isEmpty(remoteUser)) {
            ToastUtils.showToastResId(AppContext.application, R.string.opendoor_none, Toast.LENGTH_SHORT);
            setDoorOpening(false);
            callView.setUnlockEnabled(true);
        }
    }

    /**
     * Any room-state change triggers a full refresh. The footprint count itself is not used.
     */
    private final RoomStateObserver.StateListener statusListener = new RoomStateObserver.StateListener() {

        @Override
        public void onStateChanged(int footprintCount) {
            refreshCallState();
        }

    };

    /**
     * Both reads happen on the calling thread, and only the view updates are posted to the main
     * executor.
     */
    private void refreshCallState() {
        fetchDeviceState();
        final int route = computeCallRoute();
        AppExecutors.getMainExecutor().execute(() -> applyCallRoute(route));
    }

    private void applyCallRoute(int route) {
        callView.onSignalChanged(route);
    }

    /**
     * Maps call and lock state to a route code for the view. An incoming call always wins with 4.
     * For example, regState LOGIN_LAN with lockState 3 gives 3, LOGIN_LAN with lockState 1 gives
     * 2, and LOGIN_WAN with lockState 3 falls through to 1.
     */
    private int computeCallRoute() {
        final int lockState = deviceMonitor.getState();
        if (callState == PJSIP_INV_STATE_INCOMING) {
            return 4;
        } else if (regState == LOGIN_LAN && lockState == 3) {
            return 3;
        } else if (regState == LOGIN_LAN && lockState == 1) {
            return 2;
        }
        return 1;
    }

    /**
     * Failures expire after 3 * 60 * 1000 = 180000 ms. A failure at time t is cleared by a check
     * at t + 200000, and both the cleared count and the -1 time are written back to storage.
     */
    private void resetFailCountIfExpired() {
        if ((System.currentTimeMillis() - lastOpenDoorFailTime) > (3 * 60 * 1000)) {
            Logger.d(TAG, FeatureFlags.isDebug() ? "failOpenDoorCount reset because long time ago" : "");
            setFailOpenDoorCount(0);
            setLastOpenDoorFailTime(-1);
        }
    }

    /**
     * Only a success touches the counters. A failure just enables the unlock button again, so
     * non-password errors never add to the lockout count.
     */
    private void onDoorUnlockChanged(boolean unlock) {
        if (unlock) {
            setFailOpenDoorCount(0);
            lastUnlockTime = System.currentTimeMillis();
            setLastOpenDoorFailTime(-1);
        }
        callView.setUnlockEnabled(true);
    }

    private static final String INCORRECT_PWD_COUNT = "incorrect_pwd_count";

    /**
     * Both stored values go through CryptoUtil.decryptQuietly before parsing. A missing or
     * unparseable value keeps the field default, 0 or -1. The expiry check then runs, so a count
     * saved more than three minutes ago comes back as 0.
     */
    private void loadSavedState() {
        String lastLockTimeCrypt = SpUtils.readValue(appContext, "last_lock_time");

        String incorrectPwdCountCrypt = SpUtils.readValue(appContext, INCORRECT_PWD_COUNT);
        if (!TextUtils.isEmpty(lastLockTimeCrypt)) {
            try {
                lastOpenDoorFailTime = Long.parseLong(CryptoUtil.decryptQuietly(lastLockTimeCrypt));
            } catch (Exception e) {
            }

        }
        if (!TextUtils.isEmpty(incorrectPwdCountCrypt)) {
            try {
                failOpenDoorCount = Integer.parseInt(CryptoUtil.decryptQuietly(incorrectPwdCountCrypt));
            } catch (Exception e) {
            }
        }
        resetFailCountIfExpired();
        Logger.d(TAG, FeatureFlags.isDebug() ? ("lastOpenDoorFailLockTime=" + lastOpenDoorFailTime)
                + " failOpenDoorCount=" + failOpenDoorCount : "");
    }

    private void saveFailOpenDoorCount() {
        SpUtils.saveValue(appContext, INCORRECT_PWD_COUNT, failOpenDoorCount + "");
    }

    /**
     * Callbacks for the DoorOpener started in checkAndOpenDoor. Every path clears doorOpening
     * first.
     */
    private DoorOpener.ResultCallback openDoorListener = new DoorOpener.ResultCallback() {

        @Override
        public void onSuccess() {
            setDoorOpening(false);
            onDoorUnlockChanged(true);
            ToastUtils.showToastResAsync(AppContext.application, R.string.door_unlock_success,
                    Toast.LENGTH_SHORT, true, true);
        }

        @Override
        public void onError(int errorCode, String errStr) {
            setDoorOpening(false);
            // Error code 1 is the only one counted toward the lockout. It also calls
            // accountManager.setEncryption(false, "").
            if (errorCode == 1) {
                accountManager.setEncryption(false, "");
                // The expiry check runs before the increment, so an old streak restarts. For
                // example, a count of 2 from five minutes ago becomes 0, then 1, and the user goes
                // back to the password screen instead of the dialog.
                resetFailCountIfExpired();

                setFailOpenDoorCount(failOpenDoorCount + 1);
                setLastOpenDoorFailTime(System.currentTimeMillis());
                // On the third counted failure within the window the dialog is shown. The first
                // and second failures open the lock-password screen with true.
                if (failOpenDoorCount >= 3) {
                    callView.showDoorPwdDialogAsync();
                    callView.setUnlockEnabled(true);
                } else {
                    callView.startLockPwdActivity(true);
                }
            } else if (errorCode == 3) {
                onDoorUnlockChanged(false);
                ToastUtils.showToastResAsync(AppContext.application, R.string.opendoor_no_permission,
                        Toast.LENGTH_SHORT, true, false);
            } else if (errorCode == 5) {
                onDoorUnlockChanged(false);
                ToastUtils.showToastResAsync(AppContext.application, R.string.opendoor_no_timeout,
                        Toast.LENGTH_SHORT, true, false);
            } else {
                onDoorUnlockChanged(false);
                ToastUtils.showToastResAsync(AppContext.application, R.string.opendoor_fail,
                        Toast.LENGTH_SHORT, true, false);
            }
        }

    };

    private void onDestroyed() {
    }

    @Override
    public void setMicrophone(int on) {
        Logger.d(TAG, FeatureFlags.isDebug() ? "microphone = " + on : "");
        sipCall.setMicrophone(on);
    }

    /**
     * Runs on the main executor, posted by dealWithIncomingCall.
     */
    private void startIncomingCall() {
        // disabledFlag is set TRUE here and cleared in hangUp.
        AppConfig.disabledFlag = Boolean.TRUE;
        callView.showRingView();
        callAnswered = true;
    }

    private void relogin() {
        AutoLoginManager.getInstance().login();
    }

    private void stopMicrophone() {
        setMicrophone(0);
    }

    private void onFirstVideoData() {
        callView.onVideoDataReady();
    }

    /**
     * Runs on the main executor once per checkVideoStream tick. seconds is passed through
     * unchanged from the caller.
     */
    private void checkNoVideo(int seconds) {
        // noVideoCount counts checkVideoStream ticks in which the received byte total did not
        // change. A video refresh is asked for at 5, 10, 15 and so on. The warning starts only
        // above 5, so at a count of 5 there is a refresh but no warning, and at 6 there is a
        // warning.
        if (noVideoCount >= 5 && (noVideoCount % 5 == 0)) {
            sipCall.reInvite();
        }
        callView.onNetworkWeak(noVideoCount > 5);

        if (callAnswered == false) {
            // An unanswered call is hung up only when seconds is exactly 15 and no video byte has ever
            // arrived. Any earlier data leaves lastVideoBytes above zero, and then the call stays
            // up.
            if (seconds == 15 && lastVideoBytes == 0) {
                Logger.i(TAG, "15s has no video, so to hangup..");
                this.hangUp();
            }

        }
    }

    /**
     * The view, callAnswered and video counters are reset at once, while the SIP hangup itself
     * runs 100 ms later on the main executor.
     */
    @Override
    public void hangUp() {
        Logger.i(TAG, "reject, to hangup..");
        AppConfig.disabledFlag = Boolean.FALSE;
        AppExecutors.getMainExecutor().executeDelayed(() -> delayedStopCall(), 100);
        callView.showHangupView();
        callAnswered = false;
        lastVideoBytes = 0;
        noVideoCount = 0;
        updateLoginState();
    }

    /**
     * Shared by onIncomingCall and start(). It clears the monitor and callback flags so the new
     * call is treated as a plain incoming call.
     */
    private void dealWithIncomingCall() {
        callState = PJSIP_INV_STATE_INCOMING;
        isMonitoring = false;
        isCallback = false;
        Logger.d(TAG, FeatureFlags.isDebug() ? "dealWithCallIncoming.....mCallState=" + callState
                + " callId=" + callId : "");

        AppExecutors.getMainExecutor().execute(() -> startIncomingCall());
        updateDoorLockUi();
        refreshCallState();
    }

    /**
     * Listener registered on sipCall in initialize(). Each callback records the new state in the
     * presenter's fields, and any view work goes through the main executor.
     */
    private ResponseReceiver callStateListener = new ResponseReceiver() {

        @Override
        public void onDispatchMessage(String s) {
            Logger.d(TAG, FeatureFlags.isDebug() ? "onDispatchMessage: " + s : "");
            // handler is built in initCallManagers, which initialize() runs before this listener
            // is added.
            handler.dispatch(s);
        }

        @Override
        public void onRegState(int regState, String account) {
            Logger.d(
                    TAG,
                    FeatureFlags.isDebug() ? "onRegState: " + regState + " account="
                            + CryptoUtil.padKey(account) + " " + account : "");
            InCallPresenter.this.regState = regState;
            updateLoginState();
            updateDoorLockUi();
            refreshCallState();

        }

        @Override
        public void onIncomingCall(CallImpl call, String callId) {
            Logger.d(TAG, FeatureFlags.isDebug() ? "onIncomingCall: callId=" + callId : "");
            currentCall = call;
            InCallPresenter.this.callId = callId;
            dealWithIncomingCall();
        }

        @Override
        public void onCallState(int callState, int callStateCode) {
            Logger.d(TAG, FeatureFlags.isDebug() ? "onCallState....." + callState + " statusCode="
                    + callStateCode + "" : "");
            InCallPresenter.this.callState = callState;
            refreshCallState();

            // On disconnect the video watchdog counters reset. A toast appears only when a monitor
            // or callback call ends with SIP status 480 or 486.
            if (callState == PJSIP_INV_STATE_DISCONNECTED) {
                lastVideoBytes = 0;
                noVideoCount = 0;
                if (isCallback || isMonitoring) {
                    String toastString = null;
                    if (callStateCode == 480 || callStateCode == 486) {
                        toastString = appContext.getString(R.string.indoor_offine_or_busy);
                    }

                    if (!TextUtils.isEmpty(toastString)) {
                        ToastUtils.showToastText(appContext, toastString, Toast.LENGTH_LONG);
                    }
                }
                isCallback = false;
                isMonitoring = false;
                AppExecutors.getMainExecutor().execute(() -> onCallEnded());
            } else if (callState == PJSIP_INV_STATE_CONFIRMED) {
                Logger.d(TAG, FeatureFlags.isDebug() ? "onCallState: CONFIRMED time="
                        + (System.currentTimeMillis() - callStartTime) + "" : "");

                // Audio is restored on confirm only for callback calls. Other calls get it from
                // onCallMediaState.
                if (isCallback) {
                    AppExecutors.getMainExecutor().execute(() -> onCallConfirmed());
                }

            }

        }

        private void onCallEnded() {
            updateLoginState();
            callView.showHangupView();
            callAnswered = false;
        }

        private void onCallConfirmed() {
            callView.restoreAudioState();
        }

        private void onCallPreview() {
            callView.onVideoWindowReady(currentCall.getVideoWindow());
        }

        private void onOtherPersonCalling() {
            ToastUtils.showToastText(appContext, "Other person is calling", Toast.LENGTH_LONG);
        }

        // callStartTime is taken here, and the CONFIRMED log measures from it. Media before
        // confirmation picks the accept view and media after confirmation restores audio. The
        // video window is handed to the view in both cases.
        @Override
        public void onCallMediaState() {
            if (currentCall != null) {
                callStartTime = System.currentTimeMillis();
                Logger.d(TAG, FeatureFlags.isDebug() ? "onCallMediaState: time=" + callStartTime
                        + " mCallState=" + callState + "" : "");
                if (callState != PJSIP_INV_STATE_CONFIRMED) {

                    AppExecutors.getMainExecutor().execute(() -> updateCallView());
                } else {

                    AppExecutors.getMainExecutor().execute(new Runnable() {

                        @Override
                        public void run() {
                            callView.restoreAudioState();
                        }

                    });
                }
                AppExecutors.getMainExecutor().execute(() -> onCallPreview());
            }

        }

        // callAnswered is checked first, so a ringing call shows the first layout even if a flag
        // is set. Monitor and callback calls share the second layout and a plain answered call
        // gets the third.
        private void updateCallView() {
            if (callAnswered) {
                callView.showAcceptView(true, false, false);
            } else if (isCallback || isMonitoring) {
                callView.showAcceptView(false, false, true);
            } else {
                callView.showAcceptView(false, true, false);
            }
        }

        @Override
        public void onCallTsxState(String transactionId, String errorCode) {
            super.onCallTsxState(transactionId, errorCode);
            Logger.d(TAG, FeatureFlags.isDebug() ? "onCallTsxState: callId=" + transactionId
                    + " code=" + errorCode + " mCallId=" + callId : "");
            // Reacts only when the code string is "10603" and the transaction id equals callId.
            // For outgoing calls callId is null, so equals returns false.
            if ("10603".equals(errorCode) && transactionId.equals(callId)) {
                AppExecutors.getMainExecutor().execute(() -> onOtherPersonCalling());
            }
        }

    };

    /**
     * Maps regState to the view's login code. LAN gives 1, LAN2 and WAN give 2, LOST gives 3, and
     * the last three give 4 when hasWanLogin() is false. Any other value, such as 0, leaves -1 and
     * posts nothing.
     */
    private void updateLoginState() {
        Logger.d(TAG, "updateLoginState: " + regState);
        int loginState = -1;
        switch (regState) {
            case LOGIN_LAN:
                loginState = 1;
                break;
            case LOGIN_LAN2:
            case LOGIN_WAN:
                if (this.hasWanLogin()) {
                    loginState = 2;
                } else {
                    loginState = 4;
                    Logger.d(TAG, "updateLoginState: " + regState
                            + " account has logout,so show logout");
                }
                break;
            case LOGIN_LOST:
                if (this.hasWanLogin()) {
                    loginState = 3;
                } else {
                    loginState = 4;
                }
                break;
        }
        if (loginState != -1) {
            // A final copy is needed so the lambda can capture it.
            int finalLoginState = loginState;
            AppExecutors.getMainExecutor().execute(() -> updateLoginUi(finalLoginState));
        }

    }

    /**
     * Posted 100 ms after accept() sends its accept message. It answers, then turns the microphone
     * on.
     */
    private void showPreview() {
        sipCall.acceptCall();
        setMicrophone(1);
    }

    /**
     * Unlocking is enabled only for LAN registration.
     */
    private void updateDoorLockUi() {
        final boolean LAN = regState == LOGIN_LAN;
        callView.setUnlockEnabled(LAN);
    }

    private void updateLoginUi(int loginType) {
        callView.onCallStateChanged(loginType);
    }

    private void delayedStopCall() {
        sipCall.hangup();
    }

    /**
     * Runs on the PixelCopier thread. The thread is quit and the busy flag cleared on both
     * outcomes, so the next capture can start.
     */
    private void onScreenCopied(Bitmap bitmap, HandlerThread thread, int copyResult) {
        if (copyResult == PixelCopy.SUCCESS) {
            saveScreenshot(bitmap);
        } else {
            Logger.d(TAG, FeatureFlags.isDebug() ? "captureScreen failed,copyResult =" + copyResult : "");

            ToastUtils.showToastAsync(appContext, appContext.getString(R.string.main_shot_photo_savefail),
                    Toast.LENGTH_SHORT, true, false);
        }
        thread.quitSafely();
        isSavingPicture = false;
    }

    /**
     * On Android Q and later the JPEG goes to a cache path, is copied to the gallery and the cache
     * file is deleted. Earlier versions write straight to the image path and broadcast a media
     * scan. Success is judged by a non-empty file, not by compress, and an IOException is only
     * logged.
     */
    private void saveScreenshot(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String cacheImagePath = ImageFileUtils.getCachePath();
            Logger.d(TAG, FeatureFlags.isDebug() ? "cacheImage:" + cacheImagePath : "");

            if (bitmap != null) {
                File file = new File(cacheImagePath);

                try (FileOutputStream fos = new FileOutputStream(file)) {

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    Logger.d("Save Bitmap", FeatureFlags.isDebug() ? "The picture is save to your phone!"
                            : "");

                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (file.exists() && file.length() > 0) {
                    ImageFileUtils.saveImageToGallery(cacheImagePath, "screenshot");
                    ToastUtils.showToastText(appContext, appContext.getString(R.string.main_shot_photo),
                            Toast.LENGTH_SHORT);
                } else {
                    Logger.e(TAG, "cacheImage not exist:" + cacheImagePath);

                    ToastUtils.showToastAsync(appContext, appContext.getString(R.string.main_shot_photo_savefail),
                            Toast.LENGTH_SHORT, true, false);
                }
            } else {
                ToastUtils.showToastAsync(appContext, appContext.getString(R.string.main_shot_photo_savefail),
                        Toast.LENGTH_SHORT, true, false);
            }
            // Deleted on every Q branch, including failed writes, so no partial cache file is
            // left.
            File cacheFile = new File(cacheImagePath);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }

        } else {
            String imagePath = ImageFileUtils.getImagePath("screenshot");
            Logger.d(TAG, FeatureFlags.isDebug() ? "imagePath:" + imagePath : "");
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(new File(imagePath)));
            if (bitmap != null) {
                File file = new File(imagePath);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    Logger.d("Save Bitmap", FeatureFlags.isDebug() ? "The picture is save to your phone!"
                            : "");

                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file.exists() && file.length() > 0) {
                    appContext.sendBroadcast(mediaScanIntent);

                    ToastUtils.showToastAsync(appContext, appContext.getString(R.string.main_shot_photo)
                            + " " + imagePath, Toast.LENGTH_SHORT, true, true);
                } else {
                    Logger.e(TAG, "file not exist:" + imagePath);

                    ToastUtils.showToastAsync(appContext, appContext.getString(R.string.main_shot_photo_savefail),
                            Toast.LENGTH_SHORT, true, false);
                }

            } else {
                ToastUtils.showToastAsync(appContext, appContext.getString(R.string.main_shot_photo_savefail),
                        Toast.LENGTH_SHORT, true, false);
            }
        }

    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * The exception is swallowed so destroy() can go on.
     */
    private void unregisterLanguageReceiver() {
        try {
            appContext.unregisterReceiver(languageReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void destroy() {
        // Only sipCall is null-checked here. deviceMonitor and lightOnMessage are set in
        // initialize().
        if (sipCall != null) {
            sipCall.removeListener(callStateListener);
        }
        deviceMonitor.setListener(null);
        lightOnMessage.setResultCallback(null);
        unregisterLanguageReceiver();
        networkMonitor.removeListener(networkStateListener);
        onDestroyed();
    }

    /**
     * Compared with the callState values that sipCall reports.
     */
    private static final int PJSIP_INV_STATE_INCOMING = 6;

    private static final int PJSIP_INV_STATE_EARLY = 2;

    private static final int PJSIP_INV_STATE_CONFIRMED = 4;

    private static final int PJSIP_INV_STATE_DISCONNECTED = 5;

    /**
     * These values are compared with regState from sipCall and onRegState. start() maps 0 to
     * LOGIN_LOST.
     */
    private static final int LOGIN_LAN = 101;
    private static final int LOGIN_LAN2 = 102;
    private static final int LOGIN_WAN = 103;
    private static final int LOGIN_LOST = 104;

    /**
     * Set on each media-state callback and -1 before the first one.
     */
    private long callStartTime = -1;

    /**
     * Light-on request to the last caller, built by JsonMessages.buildOpenMessage. Replies are
     * parsed with parseClaAck and delivered to lightOnListener.
     */
    private class LightOnMessage extends BaseMessage {
        private LightOnMessage() {
            super();
        }

        @Override
        public String getKey() {
            return JsonMessages.buildOpenMessage();
        }

        @Override
        public String transform(String src) {
            return JsonMessages.parseClaAck(src);
        }

    }

    /**
     * Scene request carrying the code given to switchScene. Replies are parsed with parseScaReply.
     */
    private static class SceneMessage extends BaseMessage {
        int code;

        SceneMessage(int code) {
            super();
            this.code = code;
        }

        @Override
        public String getKey() {
            return JsonMessages.buildSceneMessage(code);
        }

        @Override
        public String transform(String src) {
            return JsonMessages.parseScaReply(src);
        }
    }

    @Override
    public void turnOnLight() {
        // This runs on the disk IO executor. sendLightOn sends only when a last caller is
        // stored.
        AppExecutors.getDiskIoExecutor().execute(() -> sendLightOn());
    }

    /**
     * Runs the door check on the disk IO executor.
     */
    @Override
    public void openDoor() {
        AppExecutors.getDiskIoExecutor().execute(() -> checkAndOpenDoor());
    }

    /**
     * Each retry builds a fresh CallTypeTool and reads the last caller again. With maxRetryCount 5
     * there are at most six sends, the first plus five retries, after which the counter goes back
     * to 0.
     */
    @Override
    public void switchToCallback() {
        Logger.w(TAG, "monitorChangeToCallBack.....");
        isCallback = true;
        isMonitoring = false;
        CallTypeTool sender = new CallTypeTool();

        String remoteUser = accountManager.getLastCallinUser();
        sender.setCallback(new CallTypeTool.ToolResultCallback() {

            @Override
            public void onSuccess() {
                Logger.i(TAG, "monitorChangeToCallBack success.");
                callbackRetryCount = 0;
            }

            // A failed switch is sent again, up to maxRetryCount times, only while the call is
            // still confirmed.
            @Override
            public void onError(int flag, String msg) {
                Logger.w(TAG, "monitorChangeToCallBack  fail");
                if (callState == PJSIP_INV_STATE_CONFIRMED && callbackRetryCount < maxRetryCount) {
                    callbackRetryCount++;
                    switchToCallback();
                } else {
                    callbackRetryCount = 0;
                }
            }
        });

        sender.sendMessage(remoteUser);
    }

    /**
     * Uses the same 180000 ms expiry as resetFailCountIfExpired, and clears and persists the
     * counters when it has passed. For example, three failures with the last one two minutes ago
     * return true, and at four minutes they return false.
     */
    @Override
    public boolean isDoorLockedOut() {
        if ((System.currentTimeMillis() - lastOpenDoorFailTime) > (3 * 60 * 1000)) {
            Logger.d(TAG, FeatureFlags.isDebug() ? "failOpenDoorCount reset because long time ago" : "");
            setFailOpenDoorCount(0);
            setLastOpenDoorFailTime(-1);
            return false;
        }
        return failOpenDoorCount >= 3;
    }

    @Override
    public void startVideo() {
        Logger.d(TAG, FeatureFlags.isDebug() ? "preview mCallState =" + callState : "");

        // Nothing happens unless a call is incoming. The answer follows 100 ms after the accept
        // message, and the microphone is stopped after 2 * 500 = 1000 ms.
        if (callState == PJSIP_INV_STATE_INCOMING) {
            String remoteUser = accountManager.getLastCallinUser();
            // Sends the accept message with true, while accept() sends it with false.
            sipCall.sendMsg(JsonMessages.buildAcceptMessage(true), remoteUser);
            callView.showLoadingView();
            AppExecutors.getMainExecutor().executeDelayed(() -> onPreviewReady(), 100);

            AppExecutors.getMainExecutor().executeDelayed(() -> stopMicrophone(), 2 * 500);
        }
    }

    /**
     * Answers without turning the microphone on. startVideo stops the microphone about 900 ms
     * later.
     */
    private void onPreviewReady() {
        sipCall.acceptCall();
        callAnswered = true;
    }

    private void fetchDeviceState() {
        DeviceState lockCode = deviceMonitor.getDeviceState();
        AppExecutors.getMainExecutor().execute(() -> applyDeviceState(lockCode));
    }

    private void applyDeviceState(DeviceState lockCode) {
        callView.onDeviceStateChanged(lockCode);
    }

    /**
     * Preview is allowed only when AppUtils.isOnline reports false.
     */
    @Override
    public void updatePreviewAllowed() {
        boolean isOnline = AppUtils.isOnline(accountManager, appContext);
        callView.setPreviewAllowed(!isOnline);
    }

    @Override
    public boolean isCallback() {
        return isCallback;
    }

    @Override
    public long getLastVideoBytes() {
        return lastVideoBytes;
    }

    @Override
    public CallImpl getCurrentCall() {
        return currentCall;
    }

    /**
     * Incoming message strings reach the two registered handlers through dispatch, and both get
     * this presenter.
     */
    private void initCallManagers() {
        handler = new HandlerDispatcher();
        handler.register(new IgnoreHandler(this));

        handler.register(new RejectHandler(this));
    }

    /**
     * Starts an outgoing monitor call to the last caller. The call needs a stored caller and a
     * phone call state of 0. Otherwise a toast explains the refusal and nothing is sent.
     */
    @Override
    public void monitor() {
        Logger.i(TAG, FeatureFlags.isDebug() ? "monitor mCallState=" + callState : "");

        String remoteUser = accountManager.getLastCallinUser();
        Logger.i(TAG, FeatureFlags.isDebug() ? "monitor remoteUser=" + remoteUser : "");
        if (TextUtils.isEmpty(remoteUser)) {
            ToastUtils.showToastResId(appContext, R.string.opendoor_none, Toast.LENGTH_SHORT);
            return;
        }

        int phoneCallState = CallStateUtil.getCallState(AppContext.application);
        if (phoneCallState != 0) {
            Logger.i(TAG, FeatureFlags.isDebug() ? "monitor your phone is not idle" : "");
            ToastUtils.showToastResId(appContext, R.string.callback_fail_phone_busy, Toast.LENGTH_SHORT);
            return;
        }
        isCallback = false;
        isMonitoring = true;
        currentCall = sipCall.makeCall(remoteUser, AppConfig.monitorKey);
        // Outgoing calls have no incoming call id, so onCallTsxState cannot match them.
        callId = null;
        callView.showMonitorView();
    }

    /**
     * Sends only when a last caller is stored. The reply arrives through lightOnListener.
     */
    public void sendLightOn() {
        String remoteUser = accountManager.getLastCallinUser();
        if (!TextUtils.isEmpty(remoteUser)) {
            lightOnMessage.send(remoteUser);
        }
    }

    private void registerLanguageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.LOCALE_CHANGED");
        appContext.registerReceiver(languageReceiver, filter);
    }

    /**
     * On a locale change a confirmed call is hung up. Any other call state is left alone.
     */
    private class LanguageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.i(TAG, "languageChanged...");
            if (InCallPresenter.this.callState == PJSIP_INV_STATE_CONFIRMED) {
                Logger.i(TAG, "languageChanged...need to hangup");
                InCallPresenter.this.hangUp();
            }
        }
    }

    @Override
    public void initialize() {
        // The dispatcher must exist before the receiver is added, because onDispatchMessage
        // forwards to it. accountManager and deviceMonitor are created here and used by start(),
        // openDoor() and destroy(), so those calls need initialize() first.
        initCallManagers();
        sipCall = ServiceLocator.getInstance();
        sipCall.addListener(callStateListener);

        accountManager = new SettingsStore(appContext);
        deviceMonitor = new RoomStateObserver(appContext);
        deviceMonitor.setListener(statusListener);

        lightOnMessage = new LightOnMessage();
        lightOnMessage.setResultCallback(lightOnListener);

        // Restores the persisted door-failure state before any door callback can change it.
        loadSavedState();
        registerLanguageReceiver();

        relogin();
    }

    /**
     * Builds a new message for each call and sends it to the last caller.
     */
    @Override
    public void switchScene(int code) {
        SceneMessage t = new SceneMessage(code);
        t.send(accountManager.getLastCallinUser());
    }

    @Override
    public boolean isMonitoring() {
        return isMonitoring;
    }

    /**
     * Has three branches. An incoming call is answered with the microphone on. A confirmed call
     * with callAnswered set is answered again. With no call, a call back to the last caller
     * starts. A call in any other live state, or confirmed without callAnswered, does nothing.
     */
    @Override
    public void accept() {
        Logger.i(TAG, FeatureFlags.isDebug() ? "accept mCallState=" + callState : "");
        isCallback = false;
        isMonitoring = false;
        if (callState == PJSIP_INV_STATE_INCOMING) {
            String remoteUser = accountManager.getLastCallinUser();
            Logger.i(TAG, FeatureFlags.isDebug() ? "accept remoteUser=" + remoteUser : "");
            sipCall.sendMsg(JsonMessages.buildAcceptMessage(false), remoteUser);
            // showPreview runs 100 ms after the accept message is sent.
            AppExecutors.getMainExecutor().executeDelayed(() -> showPreview(), 100);
            callAnswered = false;
            callView.showLoadingView();
            callView.showAcceptView(false, true, true);
        } else if (callState != PJSIP_INV_STATE_DISCONNECTED && callState != 0) {
            if (callState == PJSIP_INV_STATE_CONFIRMED && callAnswered) {
                String remoteUser = accountManager.getLastCallinUser();
                sipCall.sendMsg(JsonMessages.buildAcceptMessage(false), remoteUser);
                AppExecutors.getMainExecutor().executeDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The 200 ms pause runs between answer and starting the microphone. If the
                        // sleep is interrupted, the interrupt flag is set again so the executor
                        // thread still sees it.
                        sipCall.acceptCall();
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            Logger.w(TAG, FeatureFlags.isDebug() ? "interrupt exception=" + e.getMessage() : "");
                            Thread.currentThread().interrupt();
                        }
                        setMicrophone(1);
                    }

                }, 100);
                callAnswered = false;
                callView.showAcceptView(false, true, false);
            }
        } else {
            // call back the last caller
            String remoteUser = accountManager.getLastCallinUser();
            Logger.i(TAG, FeatureFlags.isDebug() ? "call back remoteUser=" + remoteUser : "");
            if (TextUtils.isEmpty(remoteUser)) {
                ToastUtils.showToastResId(appContext, R.string.opendoor_none, Toast.LENGTH_SHORT);
                return;
            }
            if (CallStateUtil.getCallState(AppContext.application) != 0) {
                ToastUtils.showToastResId(appContext, R.string.callback_fail_phone_busy, Toast.LENGTH_SHORT);
                return;
            }
            // These flags mark the call as a callback. onCallState uses them for the disconnect
            // toast and the confirmed reset, and isCallback() reports it.
            isCallback = true;
            isMonitoring = false;
            // callId is cleared for the same reason as in monitor().
            currentCall = sipCall.makeCall(remoteUser, AppConfig.callbackKey);
            callId = null;
            callView.showCallBackView();
        }
    }

    @Override
    public void captureScreen(SurfaceView surfaceView) {
        Logger.d(TAG, FeatureFlags.isDebug() ? "captureScreen,isSavingPicture=" + isSavingPicture : "");
        // Only one capture runs at a time. The flag is cleared in onScreenCopied, or in the catch
        // below if the copy request is refused, which also quits the copy thread.
        if (isSavingPicture) {
            return;
        }
        isSavingPicture = true;
        Bitmap mBitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(),
                Bitmap.Config.ARGB_8888);
        HandlerThread handlerThread = new HandlerThread("PixelCopier");
        try {
            handlerThread.start();

            // The completion lambda runs on handlerThread's looper, which is where onScreenCopied
            // saves the file.
            PixelCopy.request(surfaceView, mBitmap,
                    copyResult -> onScreenCopied(mBitmap, handlerThread, copyResult),
                    new Handler(handlerThread.getLooper()));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            handlerThread.quitSafely();
            isSavingPicture = false;
            Logger.d(TAG, FeatureFlags.isDebug() ? "captureScreen,execption=" + e.getMessage() : "");

            ToastUtils.showToastAsync(appContext, appContext.getString(R.string.main_shot_photo_savefail),
                    Toast.LENGTH_SHORT, true, false);
        }

    }

    @Override
    public void setDoorOpening(boolean enabled) {
        doorOpening = enabled;
    }

    /**
     * Polls sipCall's received byte total once per call. For example, totals 0, 0, 1200 give
     * noVideoCount 1, 2, then 0, and the third tick sets lastVideoBytes to 1200 and fires
     * firstVideoData.
     */
    @Override
    public void checkVideoStream(int seconds) {
        sipCall.requestStreamStat();
        final long bytes = sipCall.getLastPacketCount();
        firstVideoData = false;
        // firstVideoData fires only on the step from zero to a positive byte total. hangUp and a
        // disconnect reset lastVideoBytes to 0, so the next call fires it again.
        if (bytes > 0 && lastVideoBytes == 0) {
            firstVideoData = true;
        }

        if (bytes == lastVideoBytes) {
            noVideoCount++;
        } else {
            noVideoCount = 0;
            lastVideoBytes = bytes;
        }
        Logger.i(TAG, "noVideoCount=" + noVideoCount + " total=" + bytes + " firstData="
                + firstVideoData);
        if (firstVideoData) {
            // Posted to the main executor with zero delay.
            AppExecutors.getMainExecutor().executeDelayed(() -> onFirstVideoData(), 0);
        }
        AppExecutors.getMainExecutor().execute(() -> checkNoVideo(seconds));
    }

    /**
     * Replies to the LightOnMessage request are delivered through this callback.
     */
    private ResultCallback lightOnListener = (resultType, loginStatus) -> onLightOnResult(resultType,
            loginStatus);

    /**
     * A resultType of 2 shows the failure toast. Every other value shows the success toast, and
     * status is not used.
     */
    private void onLightOnResult(int resultType, String status) {
        AppExecutors.getMainExecutor().execute(new Runnable() {

            @Override
            public void run() {
                if (resultType != 2) {
                    Context context = AppContext.application;
                    ToastUtils.showToastAsync(context, context.getString(R.string.main_openlight_ok),
                            Toast.LENGTH_SHORT, true, true);

                } else {
                    Context context = AppContext.application;
                    ToastUtils.showToastAsync(context, context.getString(R.string.main_openlight_fail),
                            Toast.LENGTH_SHORT, true, false);

                }
            }

        });
    }

    /**
     * Re-syncs with sipCall, for example when the screen returns, and needs initialize() first.
     * Incoming calls are re-run through dealWithIncomingCall, while confirmed and early calls get
     * their accept layout and any existing video window.
     */
    @Override
    public void start() {
        Logger.d(TAG, FeatureFlags.isDebug() ? "start" : "");
        callState = sipCall.getCallState();
        currentCall = sipCall.getCurrentCall();
        regState = sipCall.getRegState();
        // Mapping 0 to LOGIN_LOST lets updateLoginState post a state instead of skipping it.
        if (regState == 0) {
            regState = LOGIN_LOST;
        }
        Logger.d(TAG,
                FeatureFlags.isDebug() ? "start  mRegState=" + regState + " mCallState=" + callState : "");
        updateLoginState();
        refreshCallState();
        updateDoorLockUi();
        deviceMonitor.startTimer();

        if (callState == PJSIP_INV_STATE_INCOMING) {
            Logger.d(TAG, FeatureFlags.isDebug() ? "deal with incoming on start..." : "");
            currentCall = sipCall.getCurrentCall();
            callId = sipCall.getCallId();
            dealWithIncomingCall();
        } else if (callState == PJSIP_INV_STATE_CONFIRMED) {
            callView.showAcceptView(false, true, false);
            if (currentCall.getVideoWindow() != null) {
                callView.onVideoWindowReady(currentCall.getVideoWindow());
            }
        } else if (callState == PJSIP_INV_STATE_EARLY) {
            Logger.d(TAG, FeatureFlags.isDebug() ? "deal with early" : "");
            callView.showAcceptView(true, false, false);
            if (currentCall.getVideoWindow() != null) {
                callView.onVideoWindowReady(currentCall.getVideoWindow());
            }
        }
        // Logs the current account only when isLastLoginLan() is false and the WAN server and user
        // name are both set.
        boolean isForceWan = accountManager.isLastLoginLan();
        AccountInfo acc = accountManager.getWanCredentials();
        String serverUrl = acc.server;
        String userName = acc.userName;
        if (!isForceWan && !TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(userName)) {
            Logger.w(TAG, AppUtils.currentAccount(appContext, userName));
        }
    }

    /**
     * Resets the room monitor when no last caller is stored. When the network type is not 0,
     * regState is forced to LOGIN_LOST without a WAN login, and the login view is refreshed.
     */
    @Override
    public void refreshLoginState() {
        String remoteUser = accountManager.getLastCallinUser();
        if (TextUtils.isEmpty(remoteUser)) {
            deviceMonitor.reset();
        }

        boolean isOnline = NetworkUtils.getNetworkType(ZalrozaApplication.getAppContext()) != 0;
        if (isOnline) {
            if (!hasWanLogin()) {
                regState = LOGIN_LOST;
            }
            updateLoginState();
        }
    }

    /**
     * True only when login is enabled and the WAN server and user name are both non-empty.
     */
    @Override
    public boolean hasWanLogin() {
        AccountInfo acc = accountManager.getWanCredentials();
        return accountManager.isLoginEnabled() && !TextUtils.isEmpty(acc.server)
                && !TextUtils.isEmpty(acc.userName);
    }

    @Override
    public boolean isDoorOpening() {
        return doorOpening;
    }

    @Override
    public long getLastUnlockTime() {
        return lastUnlockTime;
    }

    /**
     * Each change is persisted at once, so the count survives restarts.
     */
    public void setFailOpenDoorCount(int count) {
        failOpenDoorCount = count;
        Logger.d(TAG, FeatureFlags.isDebug() ? "failOpenDoorCount=" + failOpenDoorCount : "");
        saveFailOpenDoorCount();
    }

    /**
     * Persisted at once, like the count.
     */
    public void setLastOpenDoorFailTime(long time) {
        lastOpenDoorFailTime = time;
        saveLastLockTime();
    }

    /**
     * With a WAN login, regState is set to LOGIN_LAN2 until the next onRegState, and the view is
     * refreshed after 2000 ms. Type 0 stops the room timer and relogin. Any other type tells
     * sipCall of the IP change, logs in again and restarts the timer if it is stopped.
     */
    private NetworkMonitor.ConnectionListener networkStateListener = new NetworkMonitor.ConnectionListener() {

        @Override
        public void onNetworkTypeChanged(int networkType) {
            Logger.d(TAG, FeatureFlags.isDebug() ? "network change = " + networkType + " time="
                    + System.currentTimeMillis() : "");

            if (hasWanLogin()) {
                regState = LOGIN_LAN2;
            }

            AppExecutors.getMainExecutor().executeDelayed(() -> onNetworkChangedDelayed(), 2 * 1000);
            if (networkType == 0) {
                deviceMonitor.stopTimer();
                AutoLoginManager.getInstance().stopRelogin();
            } else {
                sipCall.onIpChange();
                AutoLoginManager.getInstance().login();
                if (!deviceMonitor.running) {
                    deviceMonitor.startTimer();
                }
            }
        }

        private void onNetworkChangedDelayed() {
            if (hasWanLogin()) {
                Logger.d(TAG, FeatureFlags.isDebug() ? "network change,update state 2s delay " : "");
                updateLoginState();
            }
        }

    };

}
