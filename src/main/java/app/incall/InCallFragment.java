/*
 * Runs the door-call screen: a CallControl given through setCallController or onResult must be set
 * before onViewCreated, which calls its start(), and the controller then drives the CallView
 * callbacks (showRingView, showLoadingView, showCallBackView, showMonitorView, showAcceptView,
 * showHangupView) that switch buttons, the video surface, audio mode and the callState field.
 * Clicks and the long-press unlock timer feed back into the controller, and permission-gated
 * actions record pendingActionType so processPendingCallAction can replay them. Headset, bluetooth
 * SCO and ringer broadcasts go through dealWithHeadsetChanged and updateSpeakerState, which share
 * the headset flags, mVoiceOn and mSpeakerOnBeforeHeadset. Timer, executor and receiver callbacks
 * post to the main executor before touching views.
 */
package app.incall;

import app.support.AppExecutors;
import app.support.FeatureFlags;
import app.support.FragmentUtil;
import app.support.HeadsetUtil;
import app.support.Logger;
import app.support.CryptoUtil;
import app.support.SpUtils;
import app.support.ToastUtils;

import app.sip.SipService;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.activities.EditLockPwdActivity;
import com.solvevik.zalroza.ritto.base.ZalrozaApplication;
import com.solvevik.zalroza.ritto.bean.DeviceState;
import com.solvevik.zalroza.ritto.setting.MuteSettingsActivity;
import com.solvevik.zalroza.ritto.view.RoundProgressBar;
import com.solvevik.zalroza.ritto.view.SlideMenu;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.security.AppConfig;
import app.security.DialogFactory;

import org.pjsip.pjsua2.CallVidSetStreamParam;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.VideoWindowHandle;

import app.storage.StorageProvider;

import app.util.AppUtils;
import app.util.CallLauncher;
import app.util.LongPressTimer;
import app.util.PushProvider;
import app.util.RingtoneUtils;

import app.location.model.VersionResponse;

import app.push.PushTokenManager;

import app.session.AppContext;

import app.ixtavio.IxtaVioView;

import zalroza.settings.SettingsStore;

/**
 * The door call screen.
 * <p>
 * This is the fragment that inflates the {@link R.layout#incall_fragment}.
 * Depending on the call state, it will show a different view.
 * <p>
 * While a call is active, a long press on the unlock button opens the door.
 */
public class InCallFragment extends Fragment implements CallView, View.OnTouchListener, View.OnClickListener, SurfaceHolder.Callback {
    private static final String TAG = "InCallFragment";
    /**
     * Vibrate effect when ring for incoming call.
     */
    public long[] mPattern = {800, 50, 400, 30};
    public Vibrator mVibrator = null;
    public AudioManager mAudioManager = null;
    public TextView mMainTitle;
    public TextView mMainTitleStatus;
    public ImageView mMainSet;
    public TextView mCallTime;
    /**
     * Holds the last mute state; setMute writes it, and showRingView, showAcceptView and
     * showHangupView also assign it directly before setMuteButtonEnabled reads it to pick the
     * icon.
     */
    public boolean mIsMuted = true;
    public Button mMuteButton;
    public Button mActionButton;
    public Button mVoiceButton;
    /**
     * Always the last value passed to updateSpeakerState, even when a headset forces the speaker
     * off; the voice button toggles from it and restoreAudioState reapplies it.
     */
    public boolean mVoiceOn = false;
    /**
     * Captured by dealWithHeadsetChanged while neither headset flag is set, and restored as the
     * speaker state once both headsets are gone.
     */
    public boolean mSpeakerOnBeforeHeadset = false;
    public Button mLightButton;
    public Button mHangupButton;
    public RoundProgressBar mProgress;
    public Button mUnlockButton;
    public View mMonitorView;

    public TextView tvPushToken;

    /**
     * True keeps the switch camera button hidden when a call is accepted.
     */
    public boolean mIsPreview = true;
    public ImageView mCallVideoBg;
    public ImageView mSwitchCamera;

    public ImageView ivNotificationStatus;
    public ImageView ivNotificationDefingi;
    public LinearLayout mutelly;
    /**
     * At most one scheduler is kept: initNotificationStatus shuts the old one down before it may
     * create a new one, and onDestroy shuts it down.
     */
    public ScheduledThreadPoolExecutor executorNoti;
    public Runnable notifyTask;

    public int titleStringId;
    public int defaultBgResId;

    /**
     * Copied from the showAcceptView argument; while true, onResume, refreshCallViews and
     * onCallStateChanged keep the call action button disabled.
     */
    public boolean hasAcceptCall = false;
    /**
     * startTalkTimer cancels any previous Timer before making a new one, and resetCall cancels and
     * clears it, so only one tick loop runs at a time.
     */
    public Timer talkTimer;
    /**
     * Set by startTalkTimer and cleared by resetCall; a tick shows the formatted time only while
     * it is true.
     */
    public boolean talkingFlag = false;

    /**
     * Written by the view methods: 0 in showHangupView, 1 ring, 2 loading, 3 callback, 4 accepted,
     * 5 accepted as preview, 6 monitor; setActionButtonEnabled reads 1 and 6, onCallStateChanged
     * reads 0.
     */
    public int callState = 0;
    /**
     * Start of the 5 s guard used by the monitor and call action clicks; the initial -1 makes the
     * first click pass, and hangUp, startCallRequest and showHangupView restamp it.
     */
    public long callStartTime = -1;

    /**
     * The timer of the current press; onTouch replaces it on each ACTION_DOWN and stops it on
     * ACTION_UP or ACTION_CANCEL.
     */
    public LongPressTimer unlockTask;

    /**
     * Last account state given to onCallStateChanged; isIncomingCall is true only when it equals
     * 1, which gates unlock, light, monitor and action buttons.
     */
    public int stateCode = 0;
    public ImageView mImgStateIcon;
    public TextView mTxtAccountState;
    public View mLayoutStateTip;
    public View mViewCameraLayout;
    public ImageView mImgRing;
    public ImageView toLeft;
    public ImageView toRight;

    public Dialog doorPwdDialog;
    public SurfaceView mVideo;

    public Button pauseVideo;
    public SensorManager mSensorManager;
    public Sensor mProximity;
    /**
     * Every call action goes through this controller; it must be set before onViewCreated and is
     * destroyed in onDestroy.
     */
    public CallControl callController;
    public AudioFocusRequest mAudioFocusRequest;

    /**
     * Set true by the ring, loading, callback and monitor views and false only in showHangupView;
     * it gates showAcceptView, the version notice, surfaceDestroyed and moveToBackIfIdle.
     */
    public boolean isCalling;
    /**
     * Takes the isPreview argument of showAcceptView; while true the talk timer hangs up by
     * acceptCount and the call time text is hidden.
     */
    public boolean isAccepted;
    /**
     * The requested unlock state, kept so refreshCallViews can reapply it after an account state
     * change.
     */
    public boolean mUnlockEnabled = false;
    public boolean mInsertHeadset = false;
    public boolean mInsertBluetoothHeadset = false;
    /**
     * Records which click was waiting for a permission: 0 call, 1 monitor, 2 video, 3 screenshot,
     * replayed by processPendingCallAction.
     */
    public int pendingActionType;

    public Dialog versionDialog;
    public Dialog tokenDialog;
    public Dialog hangupDialog;

    /**
     * Play the RingTone for incoming call.
     */
    public MediaPlayer mRingPlayer;

    /**
     * Stores the controller without a null check; later calls dereference it directly.
     */
    public void setCallController(CallControl controller) {
        callController = controller;
    }

    /**
     * The presenter must be a CallControl, otherwise the cast throws ClassCastException.
     */
    @Override
    public void onResult(Object presenter) {
        setCallController((CallControl) presenter);
    }

    /**
     * Each callback posts to the main executor, so the progress bar and buttons are changed on the
     * main thread whichever thread the timer uses.
     */
    public LongPressTimer.ProgressListener mUnlListener = new LongPressTimer.ProgressListener() {

        @Override
        public void onProgress(final int progress) {
            AppExecutors.getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    mProgress.setProgress(progress);
                }
            });
        }

        @Override
        public void onFinish() {
            AppExecutors.getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    mProgress.setVisibility(View.GONE);
                    // A second unlock within 5 s of the controller's last unlock only shows a
                    // toast; with the last unlock at t and now t+3000 ms the difference is 3000 <
                    // 5000. Math.abs also blocks a clock that moved back by less than 5 s.
                    if (Math.abs(System.currentTimeMillis() - callController.getLastUnlockTime()) < 5000L) {
                        ToastUtils.showToastText(requireContext(), getString(R.string.try_later), Toast.LENGTH_SHORT);
                    } else {
                        // When the door is locked out the password dialog is shown instead of
                        // opening the door.
                        if (callController.isDoorLockedOut()) {
                            showDoorPwdDialogAsync();
                        } else {
                            // The button is disabled before openDoor, so another long press cannot
                            // start while the open request is pending.
                            setUnlockEnabled(false);
                            callController.openDoor();
                        }
                    }
                }
            });
        }

        @Override
        public void onCancel() {
            AppExecutors.getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    mProgress.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * Countdown in seconds: the ring, callback and monitor views set it to 180, each talk timer
     * tick lowers it by one, and onSaveInstanceState keeps it under "time".
     */
    public int durationSecond;
    /**
     * Number of talk timer ticks since the last showAcceptView, which resets it to 0; passed to
     * checkVideoStream before each increment.
     */
    public int acceptCount = 0;

    /**
     * The callback when fragment created.
     * <p>
     * Init the required objects for a incoming call:
     * <ul>
     * <li>Vibrator for simulate the incoming ring</li>
     * <li>AudioManager for toggle the speaker</li>
     * <li>SensorManager for the proximity sensor</li>
     * </ul>
     *
     * @see Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger.d(TAG, FeatureFlags.isEnabled() ? "onCreate..." : "");
        super.onCreate(savedInstanceState);
        // Restores the countdown saved by onSaveInstanceState; without a saved state it stays 0.
        if (savedInstanceState != null) {
            durationSecond = savedInstanceState.getInt("time", 0);
        }
        Logger.d(TAG, FeatureFlags.isEnabled() ? "mDurationSecond=" + durationSecond : "");
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Built once and reused, because abandonAudioFocusRequest must receive the same request
        // object that requestAudioFocus used; the listener only logs focus changes.
        mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        Logger.d(TAG, FeatureFlags.isEnabled() ? "mAudioFocusRequest: " + focusChange : "");
                    }
                })
                .build();
        // vibrate with ring
        mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // The listener registered here is unregistered in onDestroy.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // register the sensor listener to listen to the proximity values
        mSensorManager.registerListener(proximitySensorListener, mProximity, SensorManager.SENSOR_DELAY_UI);
        // Fills titleStringId and defaultBgResId, which showHangupView uses later; provider types
        // other than 1, 2 or 3 leave both at 0.
        updateTitleForOperator();
        // Registers the broadcast receiver only if the application-wide foreground flag is not yet
        // set; unregisterHeadsetReceiver clears that flag again.
        registerHeadsetReceiver();
    }

    /**
     * Initial all controls and set listeners.
     *
     * @see Fragment#onViewCreated(View, Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.d(TAG, FeatureFlags.isEnabled() ? "onViewCreated..." : "");
        // Every control starts hidden or disabled here; the call view methods enable what each
        // call state needs.
        mMainTitle = (TextView) view.findViewById(R.id.main_title);
        mMainTitleStatus = (TextView) view.findViewById(R.id.main_title_status);
        mImgRing = (ImageView) view.findViewById(R.id.call_ring);
        mMainSet = (ImageView) view.findViewById(R.id.main_set);
        mMainSet.setOnClickListener(this);

        mCallTime = (TextView) view.findViewById(R.id.call_talking_time);
        mCallTime.setVisibility(View.GONE);

        mSwitchCamera = (ImageView) view.findViewById(R.id.switch_camera);
        mSwitchCamera.setOnClickListener(this);
        mSwitchCamera.setVisibility(View.GONE);

        mActionButton = (Button) view.findViewById(R.id.call_camera);
        mActionButton.setOnClickListener(this);
        mActionButton.setEnabled(false);

        mCallVideoBg = (ImageView) view.findViewById(R.id.call_video_bg);
        mVideo = (SurfaceView) view.findViewById(R.id.call_video);

        mViewCameraLayout = view.findViewById(R.id.view_camera_layout);
        mViewCameraLayout.setOnClickListener(this);

        toLeft = (ImageView) view.findViewById(R.id.door_calling_toleft);
        toLeft.setOnClickListener(this);

        toLeft.setVisibility(View.GONE);

        toRight = (ImageView) view.findViewById(R.id.door_calling_toright);
        toRight.setOnClickListener(this);

        toRight.setVisibility(View.GONE);

        mTxtAccountState = (TextView) view.findViewById(R.id.txtAccountState);
        mLayoutStateTip = view.findViewById(R.id.llStateTip);
        mImgStateIcon = view.findViewById(R.id.imgStateIcon);

        mMuteButton = (Button) view.findViewById(R.id.call_mute);
        mMuteButton.setOnClickListener(this);
        // mIsMuted is still true at this point, so the mute icon is shown on the disabled button.
        setMuteButtonEnabled(false);

        pauseVideo = (Button) view.findViewById(R.id.call_action);
        pauseVideo.setOnClickListener(this);
        setActionButtonEnabled(false);

        mVoiceButton = (Button) view.findViewById(R.id.call_voice);
        // The listener is attached only when the layout has this button.
        if (mVoiceButton != null) {
            mVoiceButton.setOnClickListener(this);
            mVoiceButton.setEnabled(false);
        }

        mLightButton = (Button) view.findViewById(R.id.call_light);
        mLightButton.setOnClickListener(this);
        mLightButton.setEnabled(false);

        mHangupButton = (Button) view.findViewById(R.id.call_hangup);
        mHangupButton.setOnClickListener(this);
        mHangupButton.setEnabled(false);

        mUnlockButton = (Button) view.findViewById(R.id.door_open_lock);
        // The selector is replaced by the unlock mipmaps once updateUnlockButton or onTouch runs.
        mUnlockButton.setBackgroundResource(R.drawable.open_door_selector);

        mUnlockButton.setEnabled(false);
        // A touch listener rather than a click listener, because opening needs a long press;
        // Android does not deliver touches to the listener while the button is disabled.
        mUnlockButton.setOnTouchListener(this);

        mProgress = (RoundProgressBar) view.findViewById(R.id.door_open_lock_progress_green);
        mMonitorView = view.findViewById(R.id.rlMonitor);
        mMonitorView.setOnClickListener(this);
        mMonitorView.setVisibility(View.GONE);

        tvPushToken = view.findViewById(R.id.txPushToken);
        tvPushToken.setOnClickListener(this);
        tvPushToken.setVisibility(View.GONE);

        ivNotificationStatus = view.findViewById(R.id.notification_status_iv);
        ivNotificationDefingi = view.findViewById(R.id.notification_def_iv);

        mutelly = (LinearLayout) view.findViewById(R.id.mutelly);
        // Started only after every view field above is bound, since the CallView callbacks write
        // to those fields.
        callController.start();

        // The speaker starts on; later headset events may turn it off through
        // dealWithHeadsetChanged.
        updateSpeakerState(true);
        Logger.i(TAG, "mAudioManager.getMode() = " + mAudioManager.getMode());

        // The push token manager calls back into showTokenDialogIfNeeded; onDestroy removes this
        // listener.
        PushTokenManager.getInstance().setListener(() -> {
            onDialogRetry();
        });
    }

    @Override
    public void onDeviceStateChanged(final DeviceState state) {
        // A null device state clears the light button's selected state.
        if (state != null) {
            mLightButton.setSelected(state.lightOpen);
        } else {
            mLightButton.setSelected(false);
        }
    }


    /**
     * Inflate the layout for this fragment
     *
     * @return The root View of the given layout
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.incall_fragment, container, false);
    }

    /**
     * Tracks wired and bluetooth headset changes, ringer mode changes and logout refreshes.
     */
    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isWiredHeadset marks whether this broadcast carried wired headset data; if not, the
            // stored mInsertHeadset is used as the wired state below.
            String action = intent.getAction();
            boolean isWiredHeadsetConnect = false;
            boolean isWiredHeadset = false;
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                //call from bluetooth headset change
                Logger.i(TAG, "headsetPlugReceiver bluetooth =" + HeadsetUtil.hasHeadset(getActivity()));
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                //call from wired headset(earphones) change
                Logger.i(TAG, "headsetPlugReceiver wired headset");
                // The "state" extra is 0 for unplugged and 1 for plugged; any other value leaves
                // isWiredHeadset false, so the stored wired state is kept.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        Logger.i(TAG, "headsetPlugReceiver wired headset not connected");
                        isWiredHeadset = true;
                        isWiredHeadsetConnect = false;
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        Logger.i(TAG, "headsetPlugReceiver wired headset connected");
                        isWiredHeadset = true;
                        isWiredHeadsetConnect = true;
                    }
                }
            }else if ("android.media.RINGER_MODE_CHANGED".equals(action)) {
                int currentRingMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
                // Any non-normal ringer mode silences a playing ring; back in normal mode the ring
                // volume follows the music stream, e.g. volume 6 of max 15 gives 0.4 on both
                // channels. A player that is not playing is left untouched.
                if (currentRingMode != AudioManager.RINGER_MODE_NORMAL && (mRingPlayer != null && mRingPlayer.isPlaying())) {
                    mRingPlayer.setVolume(0f, 0f);
                } else if (currentRingMode == AudioManager.RINGER_MODE_NORMAL && (mRingPlayer != null && mRingPlayer.isPlaying())) {
                    int audioCurrentVolum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int audioMaxVolum = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                    float volumePer = ((float) audioCurrentVolum) / audioMaxVolum;
                    Logger.d(TAG, "***** volumeLevel=" + audioCurrentVolum + "   maxVolumeLevel=" + audioMaxVolum + "    volumePercent =" + volumePer);
                    mRingPlayer.setVolume(volumePer, volumePer);
                }
            }else if ("Intent.ACTION_LOGOUT_REFRESH".equals(action)) {
                initNotificationStatus();
            }
            if(!isWiredHeadset){
                isWiredHeadsetConnect = mInsertHeadset;
            }
            boolean isInsertBluetoothHeadset = HeadsetUtil.hasHeadset(getActivity());
            Logger.i(TAG, "BroadcastReceiver isWiredHeadsetConnect=" + isWiredHeadsetConnect + " isInsertBluetoothHeadset=" + isInsertBluetoothHeadset);

            // A change in bluetooth presence goes through refreshBluetoothState, which also
            // handles SCO; otherwise the wired result is applied with the current bluetooth
            // presence.
            if (isInsertBluetoothHeadset != mInsertBluetoothHeadset) {
                refreshBluetoothState();
            } else {
                dealWithHeadsetChanged(isWiredHeadsetConnect, isInsertBluetoothHeadset);
            }
        }
    };
    public SensorEventListener proximitySensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * The callback when fragment displayed to user.
     *
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume....");
        AppUtils.sEnabled = false;
        callController.updatePreviewAllowed();
        // With the video surface hidden there is no call time to show.
        if (mVideo.getVisibility() == View.GONE) {
            mCallTime.setVisibility(View.GONE);
        }
        // Enabled only when no call was accepted and the controller reports a WAN login;
        // setActionButtonEnabled then narrows it further by callState.
        setActionButtonEnabled(!hasAcceptCall && callController.hasWanLogin());
        callController.refreshLoginState();
        cancelNotifications();

        refreshBluetoothState();

        showTokenDialogIfNeeded();
        startVersionCheck();
        initNotificationStatus();
    }

    /**
     * Reapplies stored and derived button states; onCallStateChanged calls it after each account
     * state change.
     */
    public void refreshCallViews() {
        setUnlockEnabled(mUnlockEnabled);
        updateLightButton();
        setActionButtonEnabled(!hasAcceptCall);
    }


    /**
     * Handles the result of the lock password screen started with request code 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one launchActivityForResult uses for the lock password screen.
        // RESULT_OK follows the same path as a finished long press; any other result clears the
        // door-opening flag and re-enables the unlock button.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (callController.isDoorLockedOut()) {
                    showDoorPwdDialogAsync();
                } else {
                    setUnlockEnabled(false);
                    callController.openDoor();
                }
            } else {
                callController.setDoorOpening(false);
                setUnlockEnabled(true);
            }
        }
    }

    /**
     * Handle the button click event.
     *
     * @see View.OnClickListener#onClick
     */
    @Override
    public void onClick(final View v) {
        MainMenuHost menuHost = getMenuHost();
        CallActivity callActivity = getCallHost();
        // A click is handled only when AppUtils.isClickAllowed() returns true. The host lookups above
        // run either way.
        if (!AppUtils.isClickAllowed()) return;
        switch (v.getId()) {
            case R.id.txPushToken:
                // The token key depends on the push provider. With a token and a "Success" status
                // the message stays empty and showToastAsync is still called with it.
                String pushToken = "";
                if (PushTokenManager.getInstance().getPushType() == PushProvider.HUAWEI) {
                    pushToken = SpUtils.readValue(requireContext(), "hua_wei_token");
                } else {
                    pushToken = SpUtils.readValue(requireContext(), "fcm_token");
                }
                String registerTokenResult = CryptoUtil.decryptQuietly(SpUtils.readValue(requireContext(), "register_token_status"));
                String message = "";
                if (TextUtils.isEmpty(pushToken)) {
                    message = "Get push token failed, \nPlease check google service and network";
                } else if (!"Success".equals(registerTokenResult)) {
                    message = "Push token update failed, \nPlease check network";
                }
                ToastUtils.showToastAsync(requireContext(), message, Toast.LENGTH_SHORT, true, false);
                break;
            // Closes the slide menu when the host activity provides one.
            case R.id.main_set:
                if (menuHost != null) {
                    menuHost.closeSlideMenu();
                }
                break;
            case R.id.switch_camera:
                IxtaVioView ixtaVioView = new IxtaVioView(getActivity());
                ixtaVioView.showAt(mSwitchCamera);
                break;
            case R.id.notification_status_iv:
            case R.id.notification_def_iv:
            case R.id.mutelly:
                // Opens the mute settings screen only while the slide menu is not moving.
                if (!getSlideMenu().isSliding()) {
                    InCallFragment.this.getActivity().startActivity(new Intent(InCallFragment.this.getActivity(), MuteSettingsActivity.class));
                    break;
                }
                break;

            case R.id.rlMonitor:
                // When the slide menu is closed, the first click only opens it. Otherwise a click
                // within 5 s of callStartTime shows a toast, and after that monitoring starts once
                // RECORD_AUDIO is granted.
                if (menuHost != null && !menuHost.getSlideMenu().isOpen()) {
                    menuHost.showMenu();
                    return;
                } else if (Math.abs(System.currentTimeMillis() - callStartTime) < 5000L) {
                    ToastUtils.showToastText(requireContext(), getString(R.string.try_later), Toast.LENGTH_SHORT);
                } else {
                    // Set before the permission check, so processPendingCallAction can run the
                    // monitor later if checkPermission returns false now.
                    pendingActionType = 1;
                    callActivity.setPermission(Manifest.permission.RECORD_AUDIO);

                    if (callActivity.checkPermission()) {
                        callController.monitor();
                    }
                }
                break;
            case R.id.call_action:
                if (menuHost != null && !menuHost.getSlideMenu().isOpen()) {
                    menuHost.showMenu();
                    return;
                } else {
                    Logger.d(TAG, "isMonitor = " + callController.isMonitoring());
                    // READ_PHONE_STATE is checked first; without it the click ends here. While
                    // monitoring, the click switches to a callback with the mic on and the speaker
                    // on; otherwise it starts a call after the 5 s guard and the RECORD_AUDIO
                    // check.
                    callActivity.setPermission(Manifest.permission.READ_PHONE_STATE);
                    if (!callActivity.checkPermission()) return;
                    if (callController.isMonitoring()) {
                        setActionButtonEnabled(false);
                        callController.switchToCallback();
                        setMute(false);
                        updateSpeakerState(true);
                    } else {
                        if (Math.abs(System.currentTimeMillis() - callStartTime) < 5000L) {
                            ToastUtils.showToastText(requireContext(), getString(R.string.try_later), Toast.LENGTH_SHORT);
                        } else {
                            pendingActionType = 0;
                            callActivity.setPermission(Manifest.permission.RECORD_AUDIO);
                            if (callActivity.checkPermission()) {
                                startCallRequest();
                            }
                        }
                    }
                }
                break;
            case R.id.call_hangup:
                // Restamping here makes the 5 s guard block the monitor and call action for 5 s
                // after a hang-up.
                callStartTime = System.currentTimeMillis();
                callController.hangUp();
                break;
            case R.id.door_calling_toleft:
                callController.switchScene(0);
                break;
            case R.id.door_calling_toright:
                callController.switchScene(1);
                break;
            case R.id.call_light:
                callController.turnOnLight();
                break;
            case R.id.view_camera_layout:
                // Recorded as action 2 so processPendingCallAction can start the video once
                // RECORD_AUDIO is granted.
                pendingActionType = 2;
                callActivity.setPermission(Manifest.permission.RECORD_AUDIO);
                if (callActivity.checkPermission()) {
                    callController.startVideo();
                }
                break;
            case R.id.call_camera:
                pendingActionType = 3;
                // The screenshot needs WRITE_EXTERNAL_STORAGE below API 33 and READ_MEDIA_IMAGES
                // from API 33 on.
                if (android.os.Build.VERSION.SDK_INT < 33) {
                    callActivity.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    callActivity.setPermission(Manifest.permission.READ_MEDIA_IMAGES);
                }
                if (callActivity.checkPermission()) {
                    takeScreenshot();
                }
                break;
            case R.id.call_voice:
                // Toggles from the requested speaker state, not from the AudioManager, so with a
                // headset the button flips mVoiceOn while the speaker stays off.
                updateSpeakerState(!mVoiceOn);
                break;
            case R.id.call_mute:
                // mIsMuted holds the value last passed to setMute, so this flips it.
                setMute(!mIsMuted);
                break;
            default:
                break;
        }
    }

    @Override
    public void startLockPwdActivity(boolean showError) {
        // The result comes back to onActivityResult with request code 1; showError is passed to
        // the password screen as an extra.
        final Intent intent =
                new Intent(getActivity(), EditLockPwdActivity.class);
        intent.putExtra("showError", showError);
        AppExecutors.getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                launchActivityForResult(intent);
            }
        });

    }

    /**
     * Handle the touch event for the round progress.
     *
     * @see View.OnTouchListener#onTouch(View, MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns true, so the button consumes the whole gesture and never sees a click.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // long press to open the door
                if (unlockTask != null) {
                    // The old timer's listener is removed first, so a late callback from a
                    // previous press cannot reach mUnlListener.
                    unlockTask.setListener(null);
                }
                unlockTask = new LongPressTimer(200, 10);
                unlockTask.setListener(mUnlListener);
                unlockTask.start();
                mUnlockButton.setBackgroundResource(R.mipmap.unlock_press);
                mProgress.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The listener is removed after stop, so any callback the timer issues after this
                // point is dropped; the progress bar is hidden by onCancel or onFinish only if the
                // timer calls them before that.
                unlockTask.stop();
                unlockTask.setListener(null);
                mUnlockButton.setBackgroundResource(R.mipmap.unlock_normal);
                break;
        }
        return true;
    }

    /**
     * Only stores and logs the flag; dealWithHeadsetChanged uses it to detect changes.
     */
    public void setInsertBluetoothHeadset(boolean insertBluetoothHeadset) {
        mInsertBluetoothHeadset = insertBluetoothHeadset;
        Logger.i(TAG, "setInsertBluetoothHeadset =" + insertBluetoothHeadset);
    }

    /**
     * Clear the mp3 media player for incoming ring.
     */
    public final void stopRingBell() {
        // Only a playing player is stopped and released; mRingPlayer becomes null so a later
        // startRingBell creates a new one.
        if (mRingPlayer != null && mRingPlayer.isPlaying()) {
            mRingPlayer.stop();
            mRingPlayer.release();
            mRingPlayer = null;
        }
    }

    /**
     * Reset the ui elements for talk time. This will reset
     * <ul>
     *     <li>talkingFlag to false</li>
     *     <li>durationSecond to zero</li>
     *     <li>the talk timer</li>
     *     <li>the call time TextView</li>
     * </ul>
     *
     * @see #updateTalkTime(String)
     */
    public final void resetCall() {
        // updateTalkTime ignores the empty string, so the call time text keeps its last value;
        // showHangupView hides it separately.
        talkingFlag = false;
        durationSecond = 0;
        if (talkTimer != null) {
            talkTimer.cancel();
            talkTimer = null;
        }
        updateTalkTime("");
    }

    /**
     * Checks for a new app version in the background.
     */
    public final void startVersionCheck() {
        // The version request runs on the disk IO executor; checkVersion posts the result back to
        // the main thread.
        AppExecutors.getDiskIoExecutor().execute(() -> {
            checkVersion();
        });

    }

    /**
     * Start play the Ring for incoming call.
     */
    public final void startRingBell() {
        Logger.i(TAG, "startRingBell.....");
        // Stopping first keeps at most one looping player. In a silent or vibrate ringer mode the
        // ring still plays at volume 0, so the ringer receiver can raise it if the mode returns to
        // normal.
        stopRingBell();
        int id = RingtoneUtils.getRingtoneResId(requireContext());
        mRingPlayer = MediaPlayer.create(getActivity(), id);
        mRingPlayer.setLooping(true);
        mRingPlayer.start();
        if (isRingerSilent()) mRingPlayer.setVolume(0, 0);
    }

    public final boolean isRingerSilent() {
        Logger.i(TAG, "RingerMode=" + mAudioManager.getRingerMode());
        // Both silent and vibrate modes count as silent.
        return mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }


    public void cancelNotifications() {
        // Clears every notification of the app; any exception is swallowed.
        try {
            Activity activity = getActivity();
            if (activity != null) {
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }
        } catch (Exception e) {
        }
    }

    public final void checkVersion() {
        // Runs on the background executor and hands the response to handleVersionInfo on the main
        // thread.
        final VersionResponse result = AppUtils.getNewVersion();
        AppExecutors.getMainExecutor().execute(() -> handleVersionInfo(result));
    }

    /**
     * Stores the new version info and shows the upgrade notice at most once a week.
     */
    public final void handleVersionInfo(VersionResponse version) {
        // A failed response changes nothing. A newer build is stored and the notice is shown at
        // once if no updateTime exists, otherwise only after 604800 s (7 days): stored t and now t
        // + 6 days gives no notice. A build that is not newer clears all three keys, so the next
        // newer build shows at once.
        if (version.isSuccess()) {
            if (version.getVersion() != null && AppUtils.isVersionOlder(getContext(), version.getBuildNo())) {
                SpUtils.saveValue(getContext(), "newVersion", version.getBuildNo());
                SpUtils.saveValue(getContext(), "releaseNotice", version.getReleaseNote());
                String updateTime = SpUtils.readValue(getContext(), "updateTime");
                if (updateTime.isEmpty()) {
                    showVersionNotice(version.getReleaseNote());
                    SpUtils.saveValue(getContext(), "updateTime", String.valueOf(System.currentTimeMillis()));
                } else {
                    try {
                        // A stored value that cannot be decrypted and parsed lands in the catch,
                        // and the notice is not shown.
                        long time_Prev = Long.parseLong(CryptoUtil.decryptQuietly(SpUtils.readValue(getContext(), "updateTime")));
                        long diffInMilliSec = System.currentTimeMillis() - time_Prev;
                        if (diffInMilliSec / 1000 >= 7 * 24 * 60 * 60) {
                            showVersionNotice(version.getReleaseNote());
                            SpUtils.saveValue(getContext(), "updateTime", String.valueOf(System.currentTimeMillis()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                SpUtils.saveValue(getContext(), "newVersion", "");
                SpUtils.saveValue(getContext(), "releaseNotice", "");
                SpUtils.saveValue(getContext(), "updateTime", "");
            }
        }
    }

    public void showVersionNotice(String noticeInfo) {
        // Nothing is shown during a call. Any older dialog is cancelled first, so only one notice
        // exists at a time.
        if (isCalling) {
            return;
        }
        if (versionDialog != null) {
            versionDialog.cancel();
        }
        versionDialog = new Dialog(getContext(), R.style.my_dialog);
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View noticeView = inflater.inflate(R.layout.dialog_new_verion_notice_layout, null);
        TextView contentView = (TextView) noticeView.findViewById(R.id.txt_content);
        // A null or empty release note falls back to the default upgrade title.
        contentView.setText(noticeInfo == null || noticeInfo.isEmpty() ? this.getString(R.string.upgrade_default_title) : noticeInfo);
        TextView okButton = (TextView) noticeView.findViewById(R.id.dialog_button_ok);
        TextView cancelButton = (TextView) noticeView.findViewById(R.id.dialog_button_cancel);
        // dialog_button_cancel opens the store listing, and dialog_button_ok restamps updateTime,
        // which restarts the 7 day wait.
        cancelButton.setOnClickListener(view -> onNoticeCancel(view));
        okButton.setOnClickListener(view -> onVersionOkClick(view));
        // Back and outside taps do not close it, so one of the two buttons must be used.
        versionDialog.setCancelable(false);
        versionDialog.setContentView(noticeView);
        versionDialog.show();
    }

    public final void onVersionOkClick(View view) {
        SpUtils.saveValue(getContext(), "updateTime", String.valueOf(System.currentTimeMillis()));
        versionDialog.dismiss();
    }

    public final void onNoticeCancel(View view) {
        versionDialog.dismiss();
        AppUtils.openGooglePlay(requireActivity());
    }

    public final String formatDuration(int duration) {
        // 185 s gives minutes 3 and seconds 5, shown as "03:05". A negative value keeps the sign
        // in both parts: -65 gives "-1:-5".
        int seconds = duration % 60;
        int minutes = duration / 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Start a timer to update the talk time every second.
     * <p>
     * The call is hung up when the early media lasts too long or the
     * remaining call duration runs out.
     */
    public void startTalkTimer() {
        // The Timer fires at once and then every 1000 ms on its own thread; each tick posts to the
        // main executor, so views and counters are changed on the main thread.
        talkingFlag = true;
        Logger.d(TAG, FeatureFlags.isEnabled() ? "startTalkTimer  " : "");
        if (talkTimer != null) {
            talkTimer.cancel();
        }
        talkTimer = new Timer();
        talkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                AppExecutors.getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        String showCallTime = formatDuration(durationSecond);
                        updateTalkTime(talkingFlag ? showCallTime : "");
                        // Together the two checks mean durationSecond < 1, whatever isCallback
                        // returns. For a non-preview accept after a ring the count starts at 180,
                        // so the tick that shows 0 (the 181st) hangs up about 180 s after accept.
                        boolean isCallBack = callController.isCallback() && (durationSecond < 1);
                        boolean isCallToolong = !callController.isCallback() && (durationSecond < 1);
                        // While isAccepted holds, only acceptCount limits the call. It is reset to
                        // 0 in showAcceptView, so hangUp fires on tick 35, about 35 s after
                        // accept. hangUp is issued again on every later tick while the condition
                        // holds and this timer still runs.
                        if (isAccepted) {
                            if (acceptCount > 34) {
                                callStartTime = System.currentTimeMillis();
                                Logger.d(TAG, "early media too long so to hangup acceptCameraViewTime=" + acceptCount);
                                callController.hangUp();
                            }
                        } else if (isCallBack || isCallToolong) {
                            Logger.d(TAG, "call back or call too long so to hangup " + "mDurationSecond=" + durationSecond + " isCallBack=" + callController.isCallback() + " mDurationSecond:" + durationSecond);
                            callStartTime = System.currentTimeMillis();
                            callController.hangUp();
                        }
                        // The countdown keeps dropping below zero after hangUp until
                        // showHangupView cancels the timer through resetCall.
                        durationSecond = durationSecond - 1;
                        // The controller sees the count before the increment, so the first tick
                        // passes 0.
                        callController.checkVideoStream(acceptCount);
                        acceptCount = acceptCount + 1;

                    }
                });

            }
        }, 0, 1000);
    }

    /**
     * Both bounds are today's timestamps from parseTimeMillis. NotifyTask calls this every 10 s,
     * so the icon flips within 10 s of a range boundary.
     */
    public final void refreshNotificationStatusView(final long startTime, final long endTime) {
        long currentTimestamp = System.currentTimeMillis();
        Logger.d(TAG, FeatureFlags.isEnabled() ? "freshNotiStatusView initNotificationStatus " + " currentTimestamp:" + currentTimestamp + "  startTime:" + startTime + "   endTime：" + endTime : "");
        // With start at or after end the range wraps past midnight: for 22:00 to 07:00 at 12:00,
        // end < now < start, so the on icon is shown; at 23:00 the off icon is shown.
        if (startTime < endTime) {
            // user set mute-setting at same day
            if (startTime <= currentTimestamp && currentTimestamp <= endTime) {
                // in mute time range
                ivNotificationStatus.setImageResource(R.mipmap.notification_off_3x);
            } else {
                //  out mute time range
                ivNotificationStatus.setImageResource(R.mipmap.notification_on_3x);
            }
        } else {
            // user set mute-setting at different day
            if (startTime > currentTimestamp && endTime < currentTimestamp) {
                //  out mute time range
                ivNotificationStatus.setImageResource(R.mipmap.notification_on_3x);
            } else {
                // in mute time range
                ivNotificationStatus.setImageResource(R.mipmap.notification_off_3x);
            }
        }
    }

    /**
     * Without an account both icons are hidden; without a stored status the method returns before
     * attaching the click listeners. Status 1 shows the off icon, 0 the on icon, and any other
     * value uses the stored time range.
     */
    public void initNotificationStatus() {
        String deviceIdentifyStr = AppUtils.getAccount(getActivity());
        if (TextUtils.isEmpty(deviceIdentifyStr)) {
            ivNotificationStatus.setVisibility(View.GONE);
            ivNotificationDefingi.setVisibility(View.GONE);
            return;
        }
        String statusStr = SpUtils.readValue(getActivity(), "muteNotiEnable");
        if (TextUtils.isEmpty(statusStr)) {
            return;
        }
        if (executorNoti != null) {
            // The old scheduler is shut down even when the new status is 0 or 1, so a stale range
            // refresh stops.
            executorNoti.shutdown();
        }
        long startTime = parseTimeMillis(CryptoUtil.decryptQuietly(SpUtils.readValue(requireContext(), "xmuteStartTime")));
        long endTime = parseTimeMillis(CryptoUtil.decryptQuietly(SpUtils.readValue(requireContext(), "xmuteEndTime")));
        // A decrypted status that is not an integer throws NumberFormatException out of this
        // method.
        int status = Integer.parseInt(CryptoUtil.decryptQuietly(statusStr));
        Logger.d(TAG, FeatureFlags.isEnabled() ? "initNotificationStatus: startTime:" + startTime + "   endTime：" + endTime + "  notifStatus:" + status : "");
        ivNotificationStatus.setVisibility(View.VISIBLE);
        if (status == 1) {
            // mute on
            ivNotificationStatus.setImageResource(R.mipmap.notification_off_3x);
            ivNotificationDefingi.setVisibility(View.GONE);
        } else if (status == 0) {
            // mute off
            ivNotificationStatus.setImageResource(R.mipmap.notification_on_3x);
            ivNotificationDefingi.setVisibility(View.GONE);
        } else {
            ivNotificationDefingi.setVisibility(View.VISIBLE);
            // The two times are compared at second resolution; equal bounds show the off icon
            // without scheduling a refresh.
            if (startTime / 1000 == endTime / 1000) {
                ivNotificationStatus.setImageResource(R.mipmap.notification_off_3x);
            } else {
                // A new single-thread scheduler runs NotifyTask at once and then every 10 s until
                // the next initNotificationStatus or onDestroy shuts it down.
                executorNoti = new ScheduledThreadPoolExecutor(1);
                notifyTask = new NotifyTask(startTime, endTime);
                executorNoti.scheduleAtFixedRate(notifyTask, 0, 10, TimeUnit.SECONDS);
            }

        }
        ivNotificationStatus.setOnClickListener(this);
        ivNotificationDefingi.setOnClickListener(this);
        mutelly.setOnClickListener(this);
    }

    /**
     * Periodically refreshes the notification icon for the mute time range.
     */
    private class NotifyTask implements Runnable {
        /**
         * The bounds are fixed when the task is created, so a changed mute setting applies only
         * after initNotificationStatus runs again.
         */
        private final long startTime;
        private final long endTime;

        NotifyTask(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        @Override
        public void run() {
            // Runs on the scheduler thread and posts the icon update to the main executor.
            AppExecutors.getMainExecutor().execute(() -> refreshNotificationStatusView(startTime, endTime));
        }
    }


    public final void showWeakSignal(boolean isWeak) {
        // Hiding clears the whole tip layout, including any account state text updateStatusView
        // placed there.
        if (isWeak) {
            mLayoutStateTip.setVisibility(View.VISIBLE);
            mTxtAccountState.setText(R.string.weak_signal);
            mImgStateIcon.setVisibility(View.VISIBLE);
        } else {
            mLayoutStateTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void showHangupView() {
        AppConfig.disabledFlag = false;
        // The state fields, ring, vibration and audio mode are reset before the activity check, so
        // they are reset even when the views can no longer be updated.
        callState = 0;

        mCallTime.setVisibility(View.GONE);
        resetCall();
        durationSecond = 0;
        Logger.d(TAG, FeatureFlags.isEnabled() ? "showHangupView -- mIsCalling=" + isCalling : "");
        // The 5 s guard restarts only when a call was actually active.
        if (isCalling) {
            callStartTime = System.currentTimeMillis();
        }
        cancelNotifications();
        isCalling = false;
        hasAcceptCall = false;
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        stopRingBell();
        // The normal mode and released focus match the requestAudioFocus and mode set by the ring
        // and accept views.
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        abandonAudioFocus();
        if (!FragmentUtil.isActivityAlive(getActivity())) return;

        // Only tablets unlock the orientation here; the call views lock it on every device.
        if (AppContext.isTablet && getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        mSwitchCamera.setVisibility(View.GONE);
        mMainTitle.setText(getString(titleStringId));
        mCallTime.setVisibility(View.GONE);
        mVideo.setVisibility(View.GONE);
        mViewCameraLayout.setVisibility(View.GONE);
        // The monitor entry is offered again only when the account state is 1.
        mMonitorView.setVisibility(isIncomingCall() ? View.VISIBLE : View.GONE);

        mCallVideoBg.setImageResource(defaultBgResId);
        mIsMuted = true;
        setMuteButtonEnabled(false);
        mVoiceButton.setEnabled(false);

        mActionButton.setEnabled(false);


        // With callState 0 this reaches the last branch of setActionButtonEnabled, so the action
        // button is enabled only for a non-callback controller in account state 1.
        setActionButtonEnabled(true);
        mHangupButton.setEnabled(false);
        mMainSet.setEnabled(true);

        updateSpeakerState(true);

        toLeft.setVisibility(View.GONE);
        toRight.setVisibility(View.GONE);

        // Reapplied now that isCalling is false, because updateStatusView skips states 1 and 2
        // during a call.
        updateStatusView(this.stateCode);
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        getSlideMenu().reset();
    }

    public final CallActivity getCallHost() {
        // Returns null when detached, and the cast fails if the host is not a CallActivity.
        return (CallActivity) getActivity();
    }

    public MainMenuHost getMenuHost() {
        // Returns null when detached, when the activity is finishing, or when it is not a
        // MainMenuHost.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && activity instanceof MainMenuHost) {
            return (MainMenuHost) activity;
        }
        return null;
    }

    private SlideMenu getSlideMenu() {
        // Relies on getMenuHost returning a live host, so callers need a running MainMenuHost
        // activity.
        return getMenuHost().getSlideMenu();
    }

    /**
     * Moves the task to the back unless a call is active.
     *
     * @return <b>true</b> when there is nothing to move
     */
    public boolean moveToBackIfIdle() {
        // Returns the result of moveTaskToBack when idle; during a call, or with no activity, it
        // returns true without moving.
        if (!isCalling && getActivity() != null) {
            return getActivity().moveTaskToBack(false);
        }
        return true;
    }

    /**
     * The UI elements for the incoming call:
     * <ul>
     *     <li>Vibrate and ring depending on the mute settings</li>
     *     <li>Set the speaker for audio playback</li>
     *     <li>Disable the mute and voice buttons</li>
     * </ul>
     *
     * @see CallView#showRingView()
     */
    @Override
    public void showRingView() {
        // An open version notice is closed so it does not cover the ringing screen.
        if (versionDialog != null && versionDialog.isShowing()) {
            versionDialog.dismiss();
        }
        if (getActivity() != null) {
            ((CallActivity) getActivity()).dismissLeftMenu();
        }
        callState = 1;
        // The talk timer later counts down from these 180 s after a non-preview accept.
        durationSecond = 180;
        if (!FragmentUtil.isActivityAlive(getActivity())) return;
        cancelNotifications();
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        ((CallActivity) getActivity()).updateMenuState();

        isCalling = true;
        hasAcceptCall = false;
        MainMenuHost mainMenu = getMenuHost();
        if (mainMenu != null) {
            mainMenu.showMenu();
        }
        requestAudioFocus();
        mViewCameraLayout.setVisibility(View.VISIBLE);
        mMonitorView.setVisibility(View.GONE);
        mCallVideoBg.setImageResource(R.color.black);
        pauseVideo.setEnabled(true);
        mLightButton.setEnabled(true);
        mHangupButton.setEnabled(true);
        mMuteButton.setVisibility(View.VISIBLE);
        // The mute flag is cleared, but the button stays disabled with the mute icon until the
        // call is accepted.
        mIsMuted = false;
        mMuteButton.setEnabled(false);
        mMuteButton.setBackgroundResource(R.drawable.incall_mute_selector);

        mVoiceButton.setEnabled(false);
        keepScreenOn();
        CallLauncher.onIncomingCall(getActivity());
        // start ring
        mVibrator.vibrate(MuteSettingsActivity.isNeedVibratorOrSound(getActivity(), 1) ? mPattern : new long[]{0}, 0);
        mMainTitle.setText(R.string.main_title_callin);
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // The speaker is used only when neither headset flag is set.
        if (!mInsertHeadset && !mInsertBluetoothHeadset) {
            updateSpeakerState(true);
        } else {
            updateSpeakerState(false);
        }

        long currentTimestamp = System.currentTimeMillis();
        String fromToStartTime = CryptoUtil.decryptQuietly(SpUtils.readValue(requireContext(), "xmuteStartTime"));
        String fromToEndTime = CryptoUtil.decryptQuietly(SpUtils.readValue(requireContext(), "xmuteEndTime"));
        long startTime = parseTimeMillis(fromToStartTime);
        long endTime = parseTimeMillis(fromToEndTime);
        String statusStr = CryptoUtil.decryptQuietly(SpUtils.readValue(requireContext(), "muteNotiEnable"));
        // "0" always rings and "2" rings outside the stored range; any other status stays silent.
        // A wrapping range such as 22:00 to 07:00 rings only strictly between end and start. A
        // same-day range such as 08:00 to 12:00 rings at 13:00; equal non-empty bound strings
        // never ring.
        if (statusStr.equals("0")) {
            startRingBell();
        } else if (statusStr.equals("2")) {
            if (startTime > endTime) {
                if (currentTimestamp < startTime && currentTimestamp > endTime) {
                    startRingBell();
                }
            } else {
                if (TextUtils.isEmpty(fromToStartTime) || TextUtils.isEmpty(fromToEndTime) || !fromToStartTime.equals(fromToEndTime)) {
                    if (currentTimestamp < startTime || currentTimestamp > endTime) {
                        startRingBell();
                    }
                }
            }
        }
        getSlideMenu().refresh();
        // Disabled while ringing; showHangupView enables it again.
        mMainSet.setEnabled(false);

        Logger.i(TAG, "showRingView mAudio mode() = " + mAudioManager.getMode() + " isInsertHeadset=" + mInsertHeadset + " isInsertBluetoothHeadset=" + mInsertBluetoothHeadset + " isBluetoothScoOn=" + mAudioManager.isBluetoothScoOn() + " isSpeakOn=" + mAudioManager.isSpeakerphoneOn());

    }

    /**
     * Turns "HH:mm" into a timestamp on today's date in the default zone, keeping the current
     * seconds and millis: "07:30" read at 14:12:45.300 gives today 07:30:45.300. An empty or
     * unparsable value returns the current time.
     */
    public static long parseTimeMillis(String timeStamp) {
        if (TextUtils.isEmpty(timeStamp)) {
            return System.currentTimeMillis();
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            format.setTimeZone(TimeZone.getDefault());
            Date date = format.parse(timeStamp);
            Calendar c = Calendar.getInstance(TimeZone.getDefault());
            c.set(Calendar.HOUR_OF_DAY, date.getHours());
            c.set(Calendar.MINUTE, date.getMinutes());
            return c.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }


    /**
     * Start monitor.
     * The action button is disabled, hang up, mute and voice are enabled.
     *
     * @see CallView#showMonitorView()
     */
    @Override
    public void showMonitorView() {
        Logger.i(TAG, "showMonitorView....");
        // Unlike the ring view, monitoring leaves mViewCameraLayout hidden and does not start the
        // talk timer.
        callState = 6;

        durationSecond = 180;

        if (!FragmentUtil.isActivityAlive(getActivity())) return;

        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        isCalling = true;

        // The surface callback is added only when the surface becomes visible, so the same
        // callback is not added twice while it stays visible.
        if (mVideo.getVisibility() != View.VISIBLE) {
            mVideo.setVisibility(View.VISIBLE);
            mVideo.getHolder().addCallback(this);
            mVideo.setRotation(0);
        }

        mCallTime.setVisibility(View.VISIBLE);
        mCallTime.setText(R.string.loading);

        mViewCameraLayout.setVisibility(View.GONE);
        mMonitorView.setVisibility(View.GONE);
        mHangupButton.setEnabled(true);

        // The mute and voice buttons are enabled, but setMute(true) turns the microphone off; the
        // speaker is turned on.
        setMuteButtonEnabled(true);
        mVoiceButton.setEnabled(true);
        updateSpeakerState(true);

        // With callState 6 setActionButtonEnabled disables the button for any argument.
        setActionButtonEnabled(false);
        setMute(true);

        getSlideMenu().refresh();
    }

    /**
     * Show the call back view: the video surface with a loading text,
     * the speaker turned off and the call muted.
     *
     * @see CallView#showCallBackView()
     */
    @Override
    public void showCallBackView() {
        Logger.i(TAG, "showCallBackView....");
        // Same steps as showMonitorView except for callState 3 and a request for the speaker off.
        callState = 3;

        durationSecond = 180;
        if (!FragmentUtil.isActivityAlive(getActivity())) return;

        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        isCalling = true;

        if (mVideo.getVisibility() != View.VISIBLE) {
            mVideo.setVisibility(View.VISIBLE);
            mVideo.getHolder().addCallback(this);
            mVideo.setRotation(0);
        }

        mCallTime.setVisibility(View.VISIBLE);
        mCallTime.setText(R.string.loading);

        mViewCameraLayout.setVisibility(View.GONE);
        mMonitorView.setVisibility(View.GONE);

        mHangupButton.setEnabled(true);
        setMuteButtonEnabled(true);
        mVoiceButton.setEnabled(true);
        // updateSpeakerState(false) turns the speaker off; a headset would force it off as well.
        updateSpeakerState(false);

        setActionButtonEnabled(false);
        setMute(true);
        getSlideMenu().refresh();

    }

    @Override
    public void showAcceptView(boolean isPreview, boolean hasAcceptCall, boolean mHasCallBackCall) {
        Logger.d(TAG, FeatureFlags.isEnabled() ? "showAcceptView " + " isPreview=" + isPreview + " hasAcceptCall=" + hasAcceptCall + " isMute=" + mHasCallBackCall + "  isInsertWiredHeadset=" + mInsertHeadset + " mCalling=" + isCalling : "");
        // Ignored unless a ring, loading, callback or monitor view set isCalling first.
        if (!isCalling) {
            Logger.i(TAG, "return because mIsCalling is false");
            return;
        }
        cancelNotifications();
        this.hasAcceptCall = hasAcceptCall;
        isAccepted = isPreview;
        // The ring and vibration stop before the activity check, so they stop even if the views
        // are gone.
        stopRingBell();
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        if (!FragmentUtil.isActivityAlive(getActivity())) return;
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        requestAudioFocus();
        // Without a headset the mode is MODE_IN_COMMUNICATION; with one it is MODE_IN_CALL.
        if (!mInsertHeadset && !mInsertBluetoothHeadset) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        refreshBluetoothState();
        // INVISIBLE keeps the button's layout space while hiding it.
        mSwitchCamera.setVisibility(mIsPreview ? View.INVISIBLE : View.VISIBLE);

        // A preview sets callState 5, marks the call muted with the mute button disabled and turns
        // the speaker off. A full accept sets callState 4, enables an unmuted mute button and
        // turns the speaker on; both leave the speaker alone with a headset. Only the flag and
        // icon change here; the microphone changes only through setMute below.
        if (isPreview) {
            callState = 5;
            mIsMuted = true;
            setMuteButtonEnabled(false);

            if (!mInsertHeadset && !mInsertBluetoothHeadset) {
                updateSpeakerState(false);
            }
        } else {
            callState = 4;
            mIsMuted = false;
            setMuteButtonEnabled(true);
            if (!mInsertHeadset && !mInsertBluetoothHeadset) {
                updateSpeakerState(true);
            }
        }
        keepScreenOn();
        // For a call-back, monitoring keeps the microphone off and otherwise turns it on.
        if (mHasCallBackCall) {
            if (callController.isMonitoring()) {
                setMute(true);
            } else {
                setMute(false);
            }
        }
        Logger.d(TAG, FeatureFlags.isEnabled() ? "mAcceptButton:" + !hasAcceptCall : "");

        // The call action button follows hasAcceptCall, while the capture button is enabled only
        // after video bytes have arrived; onVideoDataReady enables it later otherwise.
        setActionButtonEnabled(!this.hasAcceptCall);
        mActionButton.setVisibility(View.VISIBLE);
        mActionButton.setEnabled(callController.getLastVideoBytes() > 0);
        mHangupButton.setEnabled(true);

        mViewCameraLayout.setVisibility(View.GONE);
        mCallVideoBg.setImageResource(R.mipmap.call_default_bg);
        if (mVideo.getVisibility() != View.VISIBLE) {
            mVideo.setVisibility(View.VISIBLE);
            mVideo.getHolder().addCallback(this);
            mVideo.setRotation(0);
        }
        // Reset before startTalkTimer, so the preview limit in the tick counts from this accept.
        acceptCount = 0;

        mCallTime.setVisibility(View.VISIBLE);
        if (!isPreview) {
            mMainTitle.setText(R.string.main_title_calling);
        }
        startTalkTimer();

        mLightButton.setEnabled(true);
        mVoiceButton.setEnabled(true);
        // The scene arrows appear only for old servers; showHangupView hides them again.
        if (AppUtils.isOldServer(new SettingsStore(requireContext()), requireContext())) {
            toLeft.setVisibility(View.VISIBLE);
            toRight.setVisibility(View.VISIBLE);
        }

        getSlideMenu().refresh();
        Logger.d(TAG, "showAcceptView isSpeakOn=" + mAudioManager.isSpeakerphoneOn() + " isBluetoothOn=" + mAudioManager.isBluetoothScoOn() + " mode=" + mAudioManager.getMode());

    }

    @Override
    public void restoreAudioState() {
        // Reapplies the stored mute and speaker requests to the controller and the AudioManager.
        setMute(mIsMuted);
        updateSpeakerState(mVoiceOn);
    }


    /**
     * Keep the screen on and show the window over the lock screen.
     */
    public final void keepScreenOn() {
        // The three window flags are cleared again in showHangupView.
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    public final void updateSpeakerState(boolean voiceOn) {
        Logger.d(TAG, FeatureFlags.isEnabled() ? "updateSpeakerState isOpen=" + voiceOn + " isInsertHeadset=" + mInsertHeadset + "  isInsertBluetoothHeadset=" + mInsertBluetoothHeadset : "");
        mVoiceOn = voiceOn;
        // A wired headset flag or a live bluetooth headset forces the speaker off and shows the
        // headset icon; otherwise the requested state drives both the icon and the speaker.
        if (mInsertHeadset || HeadsetUtil.hasBluetoothHeadset(getActivity())) {
            mAudioManager.setSpeakerphoneOn(false);
            mVoiceButton.setBackgroundResource(R.drawable.incall_headset_selector);
        } else {
            if (voiceOn) {
                mVoiceButton.setBackgroundResource(R.drawable.incall_volume_selector);
            } else {
                mVoiceButton.setBackgroundResource(R.drawable.incall_cancel_volume_selector);
            }
            mAudioManager.setSpeakerphoneOn(voiceOn);
        }
        // This nested call returns early when the flags match, which ends the chain with
        // dealWithHeadsetChanged; that method updates the flags before calling back here.
        dealWithHeadsetChanged(mInsertHeadset, HeadsetUtil.hasBluetoothHeadset(getActivity()));
    }

    @Override
    public void onVideoDataReady() {
        Logger.d(TAG, "videoDataHasReady...");
        // For a preview accept the call time is hidden once video arrives; the capture button is
        // enabled in every case.
        if (isAccepted) {
            mCallTime.setVisibility(View.GONE);
        }
        mActionButton.setEnabled(true);
    }

    @Override
    public void onSignalChanged(int level) {
    }

    @Override
    public void onNetworkWeak(final boolean isWeak) {
        AppExecutors.getMainExecutor().execute(() -> showWeakSignal(isWeak));
    }

    @Override
    public void showDoorPwdDialogAsync() {
        AppExecutors.getMainExecutor().execute(() -> showDoorPwdDialog());

    }

    public final void showDoorPwdDialog() {
        // Only one password dialog is shown at a time.
        if (doorPwdDialog != null && doorPwdDialog.isShowing()) {
            return;
        }
        doorPwdDialog = DialogFactory.createDialog(requireContext(), getString(R.string.enter_door_key), getString(R.string.door_pwd_incorrect_many_times), null, getString(R.string.notify_ok), null, new DismissClickListener(this));
    }

    public final void abandonAudioFocus() {
        mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest);
    }

    public void requestAudioFocus() {
        mAudioManager.requestAudioFocus(mAudioFocusRequest);
    }

    public void updateTalkTime(String showCallTime) {
        // An empty string leaves the view unchanged. The time is shown only for a non-preview
        // call, and the text changes only after video bytes arrive; before that the loading text
        // stays.
        if (!TextUtils.isEmpty(showCallTime)) {
            if (!isAccepted) {
                mCallTime.setVisibility(View.VISIBLE);
                if (callController.getLastVideoBytes() > 0) {
                    mCallTime.setText(showCallTime);
                }
            }
        }
    }

    /**
     * Disable or enable the unlock button when call state or registration changed.
     *
     * @param isEnable <b>false</b> means to disable unlock button
     * @see CallView#setUnlockEnabled(boolean)
     */
    @Override
    public void setUnlockEnabled(final boolean isEnable) {
        // Stored before posting, so refreshCallViews can reapply the request later.
        mUnlockEnabled = isEnable;
        AppExecutors.getMainExecutor().execute(() -> updateUnlockButton(isEnable));

    }

    public final void updateUnlockButton(boolean isEnable) {
        // The button is enabled only when requested, no door opening is pending and the account
        // state is 1; e.g. a request of true in account state 3 gives a disabled button.
        isEnable = isEnable
                && !callController.isDoorOpening()
                && isIncomingCall();
        mUnlockButton.setEnabled(isEnable);
        mUnlockButton.setBackgroundResource(isEnable ? R.mipmap.unlock_normal : R.mipmap.unlock_disable);
    }

    public final void updateLightButton() {
        // The light is usable during any call or in account state 1.
        mLightButton.setEnabled(isCalling || isIncomingCall());
    }

    public final void setMonitorVisible(boolean isVisible) {
        mMonitorView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public final void setActionButtonEnabled(boolean b) {
        // Acts on the call_action button: false always disables it; otherwise callState 1 enables
        // it, callState 6 disables it, and other states enable it only for a non-callback
        // controller in account state 1.
        if (!b) {
            pauseVideo.setEnabled(false);
        } else if (callState == 1) {
            pauseVideo.setEnabled(true);
        } else if (callState == 6) {
            pauseVideo.setEnabled(false);
        } else
            pauseVideo.setEnabled(!callController.isCallback() && isIncomingCall());

    }

    public final void updateTitleForOperator() {
        // Provider types 1 and 2 share one title, and type 3 uses another; the background is the
        // same for all three.
        int providerType = StorageProvider.getProvider(getActivity()).getType();
        if (providerType == 1 || providerType == 2) {
            titleStringId = R.string.main_title_entry;
            defaultBgResId = R.mipmap.call_default_bg;
        } else if (providerType == 3) {
            titleStringId = R.string.main_title_entry_feller;
            defaultBgResId = R.mipmap.call_default_bg;
        }
    }

    public void refreshBluetoothState() {
        // The headset flags are updated first on the calling thread; the SCO start or stop then
        // runs on the disk IO executor.
        boolean isBluetoothConnect = HeadsetUtil.hasBluetoothHeadset(getActivity());
        Logger.i(TAG, "dealWithBluetoothHeadConnectChanged   isBluetoothConnect=" + isBluetoothConnect);
        dealWithHeadsetChanged(mInsertHeadset, isBluetoothConnect);
        Logger.d(TAG, "dealWithBluetoothHeadConnectChanged  isBluetoothConnect=" + HeadsetUtil.hasBluetoothHeadset(getActivity()) + " isBluetoothScoOn=" + mAudioManager.isBluetoothScoOn());
        AppExecutors.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A bluetooth headset without SCO restarts SCO and registers bluetoothReceiver for
                // the result; SCO still on without a headset is turned off.
                if (HeadsetUtil.hasBluetoothHeadset(getActivity()) && !mAudioManager
                        .isBluetoothScoOn()) {
                    mAudioManager.stopBluetoothSco();
                    mAudioManager.startBluetoothSco();
                    getCallHost().registerReceiver(
                            bluetoothReceiver,
                            new IntentFilter(
                                    AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED
                            ));
                } else if (!HeadsetUtil.hasBluetoothHeadset(getActivity()) && mAudioManager
                        .isBluetoothScoOn()) {
                    Logger.d(TAG, "setBluetoothScoOn false");
                    mAudioManager.setBluetoothScoOn(false);
                    mAudioManager.stopBluetoothSco();
                }
            }
        });
    }

    public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // SCO connected routes audio to bluetooth and unregisters the receiver. Any other
            // state waits one second, then restarts SCO while the headset is still present, or
            // unregisters and updates the headset flags.
            int state = intent.getIntExtra(
                    AudioManager.EXTRA_SCO_AUDIO_STATE,
                    -1
            );
            Logger.d(TAG, "bluetooth head BroadcastReceiver state=" + state);
            if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
                Logger.w(TAG, "setBluetoothScoOn true and unregister bluetooth broadcastReceiver...");
                mAudioManager.setBluetoothScoOn(true);
                try {
                    getCallHost().unregisterReceiver(this);
                } catch (Exception e) {
                }
            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (HeadsetUtil.hasBluetoothHeadset(getActivity()) && !mAudioManager
                        .isBluetoothScoOn()) {
                    Logger.w(TAG, "bluetooth head need to  startBluetoothSco again");
                    mAudioManager.startBluetoothSco();
                } else {
                    Logger.w(TAG, "unregister bluetooth broadcastReceiver,...isBluetoothConnect=" + HeadsetUtil.hasBluetoothHeadset(getActivity()));
                    try {
                        getCallHost().unregisterReceiver(this);
                    } catch (Exception e) {
                    }
                    dealWithHeadsetChanged(mInsertHeadset, HeadsetUtil.hasBluetoothHeadset(getActivity()));
                }
            }
        }
    };

    public final void setMuteButtonEnabled(boolean b) {
        // The icon follows mIsMuted, not the enabled state, so callers set mIsMuted first.
        mMuteButton.setEnabled(b);
        if (mIsMuted) {
            mMuteButton.setBackgroundResource(R.drawable.incall_mute_selector);
        } else {
            mMuteButton.setBackgroundResource(R.drawable.incall_cancel_mute_selector);

        }
    }

    /**
     * Update the mute state of the call and its button.
     *
     * @param isMute the new mute state
     * @see #setMuteButtonEnabled(boolean)
     */
    public final void setMute(boolean isMute) {
        // true stops the microphone (0), false sends it into the call (1).
        mIsMuted = isMute;
        if (!mIsMuted) {
            callController.setMicrophone(1);
            mMuteButton.setBackgroundResource(R.drawable.incall_cancel_mute_selector);
        } else {
            callController.setMicrophone(0);
            mMuteButton.setBackgroundResource(R.drawable.incall_mute_selector);
        }
    }

    /**
     * Update the status tip, the buttons and the push token hint for the new account state.
     *
     * @see CallView#onCallStateChanged(int)
     */
    @Override
    public void onCallStateChanged(int stateCode) {
        // The stored state is used by isIncomingCall inside refreshCallViews and the steps below,
        // so it is assigned first.
        this.stateCode = stateCode;
        updateStatusView(stateCode);
        refreshCallViews();
        updatePushTokenView();
        // State 1 enables unlock and the action button and shows the monitor entry only when idle;
        // state 2 disables the action button; states 2, 3 and 4 hide the monitor entry.
        if (stateCode == 1) {
            setActionButtonEnabled(!hasAcceptCall);
            setUnlockEnabled(true);
            if (callState == 0) {
                mMonitorView.setVisibility(View.VISIBLE);
            }
        } else if (stateCode == 3) {
            mMonitorView.setVisibility(View.GONE);
        } else if (stateCode == 4) {
            mMonitorView.setVisibility(View.GONE);
        } else if (stateCode == 2) {
            setActionButtonEnabled(false);
            mMonitorView.setVisibility(View.GONE);
        }
    }

    public final void showTokenDialogIfNeeded() {
        // Any previous dialog is cancelled. The dialog appears only for an FCM error with a WAN
        // login, and setRegistering(true) keeps it from showing again until the manager clears
        // that flag.
        if (tokenDialog != null) {
            tokenDialog.cancel();
        }
        boolean isRegistering = PushTokenManager.getInstance().isRegistering();
        if (!isRegistering && PushTokenManager.getInstance().hasFcmError() && callController.hasWanLogin()) {
            PushTokenManager.getInstance().setRegistering(true);
            tokenDialog = DialogFactory.createDialog(requireContext(), getString(R.string.dialog_title_tip), getString(R.string.fcm_token_get_failed), getString(R.string.btn_confirm), null, null, null);
        }
    }


    public void updatePushTokenView() {
        // Hidden in state 4; otherwise the hint shows when the token is missing or the
        // registration status is not "Success", the same test as the click toast.
        if (this.stateCode ==4) {
            tvPushToken.setVisibility(View.GONE);
        } else {
            String pushToken = "";
            if (PushTokenManager.getInstance().getPushType() == PushProvider.HUAWEI) {
                pushToken = SpUtils.readValue(requireContext(), "hua_wei_token");
            } else {
                pushToken = SpUtils.readValue(requireContext(), "fcm_token");
            }
            String registerTokenResult = CryptoUtil.decryptQuietly(SpUtils.readValue(requireContext(), "register_token_status"));
            boolean fcmFailed = TextUtils.isEmpty(pushToken) || !"Success".equals(registerTokenResult);
            tvPushToken.setVisibility(fcmFailed ? View.VISIBLE : View.GONE);

        }
    }

    public final void onDialogRetry() {
        showTokenDialogIfNeeded();
    }


    public final void updateStatusView(int stateCode) {
        // States 1 and 2 change the tip only when no call is active. State 3 shows the connecting
        // text, and state 4 shows the logout text, refreshes the left menu and hangs up a running
        // call.
        if (stateCode == 1) {
            if (!isCalling) {
                mLayoutStateTip.setVisibility(View.GONE);
                mMainTitleStatus.setVisibility(View.GONE);
                mTxtAccountState.setText("");
                mImgStateIcon.setVisibility(View.GONE);
            }
        } else if (stateCode == 3) {
            mLayoutStateTip.setVisibility(View.VISIBLE);
            mTxtAccountState.setText(R.string.state_conecting);
            mImgStateIcon.setVisibility(View.GONE);
        } else if (stateCode == 4) {
            mLayoutStateTip.setVisibility(View.VISIBLE);
            mTxtAccountState.setText(R.string.state_logout);
            mImgStateIcon.setVisibility(View.GONE);
            getCallHost().refreshLeftMenu();
            if (isCalling) {
                callController.hangUp();
            }
        } else if (stateCode == 2) {
            if (!isCalling) {
                mLayoutStateTip.setVisibility(View.VISIBLE);
                mTxtAccountState.setText(R.string.state_network_error);
                mImgStateIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Check the headset state and update the speaker:
     * <ul>
     *     <li>A headset connected, route the audio to it.</li>
     *     <li>No headset, restore the speaker state from before the headset.</li>
     * </ul>
     *
     * @param isWiredHeadsetConnect <b>true</b> means a wired headset connected to the phone
     * @param isBluetoothHeadsetInserted  <b>true</b> means a bluetooth headset connected to the phone
     */
    public void dealWithHeadsetChanged(final boolean isWiredHeadsetConnect, final boolean isBluetoothHeadsetInserted) {
        Logger.i(TAG, "dealWithHeadSetChanged isWiredHeadset=" + isWiredHeadsetConnect + " isInsertHeadset=" + mInsertHeadset
                + " isBluetoothHeadSet=" + isBluetoothHeadsetInserted + " isInsertBluetoothHeadset=" + mInsertBluetoothHeadset);
        // The early return ends the chain with updateSpeakerState. The speaker state is saved only
        // while no headset was set: speaker on, wired plugged saves true; unplugged later finds
        // the wired flag still set, skips the save and restores true.
        if (mInsertHeadset == isWiredHeadsetConnect && mInsertBluetoothHeadset == isBluetoothHeadsetInserted) {
            Logger.w(TAG, "dealWithHeadSetChanged connect not changed");
            return;
        }
        if (!mInsertHeadset && !mInsertBluetoothHeadset) {
            mSpeakerOnBeforeHeadset = mVoiceOn;
            Logger.i(TAG, "dealWithHeadSetChanged speakerStateBeforeHeadset = " + mSpeakerOnBeforeHeadset);
        }
        setInsertHeadset(isWiredHeadsetConnect);
        setInsertBluetoothHeadset(isBluetoothHeadsetInserted);
        if (isWiredHeadsetConnect || isBluetoothHeadsetInserted) {
            // The argument is always true here, so mVoiceOn becomes true while updateSpeakerState
            // keeps the speaker off for the headset.
            updateSpeakerState(mInsertHeadset || mInsertBluetoothHeadset);
        } else {
            updateSpeakerState(mSpeakerOnBeforeHeadset);
        }
    }

    public void setInsertHeadset(boolean isWiredHeadsetConnect) {
        mInsertHeadset = isWiredHeadsetConnect;
        Logger.i(TAG, "setInsertHeadset =" + mInsertHeadset);
    }

    /**
     * Run the action that was waiting for a permission:
     * <ul>
     * <li>0: start a call</li>
     * <li>1: monitor</li>
     * <li>2: start video</li>
     * <li>3: camera</li>
     * </ul>
     */
    public void processPendingCallAction() {
        // Replays the action recorded by the click that was waiting for a permission; unknown
        // values do nothing.
        switch (pendingActionType) {
            case 0:
                startCallRequest();
                break;
            case 1:
                callController.monitor();
                break;
            case 2:
                callController.startVideo();
                break;
            case 3:
                takeScreenshot();
                break;
            default:
                break;
        }
    }


    /**
     * Sets whether the switch camera button stays hidden when a call is accepted.
     */
    @Override
    public void setPreviewAllowed(boolean isAllow) {
        // showAcceptView reads this when a call is accepted.
        this.mIsPreview = isAllow;
    }

    public final void launchActivityForResult(Intent intent) {
        // Request code 1 is the one onActivityResult handles.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // During a call the focus and audio mode are reapplied; the speaker state is reapplied
        // only with a headset.
        super.onConfigurationChanged(newConfig);
        Logger.d(TAG,
                 "onConfigurationChanged=" + newConfig.navigation
                 + " isBluetoothScoOn="
                 + mAudioManager.isBluetoothScoOn());
        refreshBluetoothState();
        if (isCalling) {
            requestAudioFocus();
            if (!mInsertHeadset && !mInsertBluetoothHeadset) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                updateSpeakerState(mVoiceOn);
            }
        }
        Logger.i(TAG, "mAudioManager.getMode() = " + mAudioManager.getMode());
    }

    /**
     * The callback when fragment been destroyed.
     * <ul>
     * <li>Unregister the {@link #headsetReceiver}, the proximity sensor listener, the
     * {@link #bluetoothReceiver} and the push token listener</li>
     * <li>Stop the notification executor, the {@link #mVibrator} and the ring</li>
     * <li>Close the open dialogs</li>
     * </ul>
     */
    @Override
    public void onDestroy() {
        Logger.d(TAG, FeatureFlags.isEnabled() ? "onDestroy" : "");

        // Unregisters only when the shared foreground flag shows the receiver was registered.
        unregisterHeadsetReceiver();
        mSensorManager.unregisterListener(proximitySensorListener);
        // The SCO receiver may still be waiting for a link that never came up.
        try {
            getCallHost().unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
        }
        PushTokenManager.getInstance().setListener(null);
        // The controller is destroyed before the dialogs close; timers, vibration and the ring
        // stop afterwards.
        callController.destroy();

        if (executorNoti != null) {
            executorNoti.shutdown();
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        stopRingBell();

        if (hangupDialog != null && hangupDialog.isShowing()) {
            hangupDialog.dismiss();
            hangupDialog = null;
        }

        if (tokenDialog != null) {
            tokenDialog.cancel();
            tokenDialog = null;
        }

        if (versionDialog != null) {
            versionDialog.cancel();
            versionDialog = null;
        }
        super.onDestroy();
    }

    public final void unregisterHeadsetReceiver() {
        // The application-wide foreground flag marks the receiver as registered, shared with
        // registerHeadsetReceiver; clearing it lets the next fragment register again.
        if (ZalrozaApplication.getInstance().isForeground()) {
            if (headsetReceiver != null) {
                try {
                    Logger.i(TAG, "unregisterReceiver...");
                    getCallHost().unregisterReceiver(headsetReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ZalrozaApplication.getInstance().setForeground(false);
        }
    }

    public void takeScreenshot() {
        // Captures from the video surface through the controller.
        callController.captureScreen(mVideo);
    }

    public void startCallRequest() {
        // Stamped so the 5 s guard blocks a second call request right after this one.
        callStartTime = System.currentTimeMillis();
        callController.accept();
    }

    public final boolean isIncomingCall() {
        return stateCode == 1;
    }

    public final void registerHeadsetReceiver() {
        try {
            Logger.i(TAG, "hasRegisterHeadsetPlugReceiver=" + ZalrozaApplication.getInstance().isForeground());
            // The flag is set before registering, so an exception logged below still leaves it
            // true. From API 34, with a target SDK of 34 or higher, the receiver is registered as
            // not exported.
            if (!ZalrozaApplication.getInstance().isForeground()) {
                ZalrozaApplication.getInstance().setForeground(true);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
                intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
                intentFilter.addAction("Intent.ACTION_LOGOUT_REFRESH");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                        && getCallHost().getApplicationInfo().targetSdkVersion >= 34) {
                    getCallHost().registerReceiver(headsetReceiver, intentFilter,
                            Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getCallHost().registerReceiver(headsetReceiver, intentFilter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saves the countdown that onCreate restores.
        outState.putInt("time", durationSecond);
        super.onSaveInstanceState(outState);
    }

    /**
     * Show the video surface with a loading text while the call is set up.
     */
    @Override
    public void showLoadingView() {
        Logger.i(TAG, "showLoadingView....");
        // Unlike the monitor and callback views, this leaves durationSecond and the buttons other
        // than the action button unchanged.
        callState = 2;
        if (!FragmentUtil.isActivityAlive(getActivity())) return;
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        isCalling = true;

        if (mVideo.getVisibility() != View.VISIBLE) {
            mVideo.setVisibility(View.VISIBLE);
            mVideo.getHolder().addCallback(this);
            mVideo.setRotation(0);
        }
        mCallTime.setVisibility(View.VISIBLE);
        mCallTime.setText(R.string.loading);

        mViewCameraLayout.setVisibility(View.GONE);
        mMonitorView.setVisibility(View.GONE);
        setActionButtonEnabled(false);
        getSlideMenu().refresh();
    }

    /**
     * Attach the surface to the remote video window, or detach it when the holder is null.
     * Skipped while an IP change is being handled.
     */
    public final void updateVideoWindow(SurfaceHolder holder) {
        Logger.i(TAG, "........updateVideoWindow.....");
        // Only SIP service statuses 0 and 6 let the window change; a call without a video window
        // is skipped too. A null holder detaches the window, and each change also refreshes
        // bluetooth.
        int ipChangeOp = SipService.getInstance().getStatus();
        Logger.d(TAG, FeatureFlags.isEnabled() ? "updateVideoWindow onIpChangeOP=" + ipChangeOp : "");
        if (ipChangeOp != 0 && ipChangeOp != 6) {
            Logger.w(TAG, FeatureFlags.isEnabled() ? "surfaceChanged do not updateVideoWindow" : "");
        } else if (callController.getCurrentCall() != null && callController.getCurrentCall().getVideoWindow() != null) {
            VideoWindowHandle handle = new VideoWindowHandle();
            if (holder == null) {
                handle.getHandle().setWindow(null);
            } else {
                handle.getHandle().setWindow(holder.getSurface());
                new CallVidSetStreamParam().setDir(2);
            }
            callController.setVideoWindow(handle);
            refreshBluetoothState();
        }
    }

    @Override
    public void onVideoWindowReady(VideoWindow window) {
        Logger.d(TAG, FeatureFlags.isEnabled() ? "updateVideoSurf.... 111111111111" : "");
        // Uses the fragment's own surface holder, not the window passed in.
        updateVideoWindow(mVideo.getHolder());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.d(TAG, "surfaceChanged....2222222222222222");
        // Every size or format change reattaches the surface.
        updateVideoWindow(holder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d(TAG, FeatureFlags.isEnabled() ? "surfaceCreated    " : "");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d(TAG, FeatureFlags.isEnabled() ? "surfaceDestroyed    " : "");
        // The window is detached only during a call; otherwise the surface just goes away.
        if (isCalling) {
            updateVideoWindow(null);
        }
    }
}
