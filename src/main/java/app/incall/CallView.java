/*
 * Defines what a call screen offers: switching between accept, hang-up, ring, loading, call-back
 * and monitor views, and taking signal, device, network, call-state and video-window updates, plus
 * switches for preview and unlock.
 */
package app.incall;

import app.session.Callback;

import com.solvevik.zalroza.ritto.bean.DeviceState;

import org.pjsip.pjsua2.VideoWindow;

public interface CallView extends Callback {


    void showAcceptView(boolean isOutGoing, boolean permission,boolean isLongCall);

    void showHangupView();

    void showRingView();

    void onVideoDataReady();

    void showLoadingView();

    void showCallBackView();

    void restoreAudioState();

    void startLockPwdActivity(boolean isUpdate);

    void onSignalChanged(int signal);
    void onDeviceStateChanged(DeviceState deviceState);

    void setPreviewAllowed(boolean previewAllowed);
    void onCallStateChanged(int state);

    void onNetworkWeak(boolean isNetworkWeak);

    void showDoorPwdDialogAsync();

    void showMonitorView();

    void setUnlockEnabled(boolean isEnabled);
    void onVideoWindowReady(VideoWindow videoWindow) ;

}
