package app.incall;

import android.view.SurfaceView;

import app.session.LoginLifecycle;
import app.sip.CallImpl;

import org.pjsip.pjsua2.VideoWindowHandle;

/**
 * Combines call, media and audio-route controls with the login lifecycle it extends.
 */
public interface CallControl extends LoginLifecycle {

    CallImpl getAccount();
    boolean isRegistered();
    void retryCall();
    void hangUp();
    void answerCall();
    void accept();

    /**
     * 切换mute状态
     */
    void toggleMute();

    /**
     * @return 返回true表示mute打开
     */
    boolean isMicMuted();

    void startVideo();
    void openDoor();
    boolean isVideoEnabled();
    void setVideoMode(int mode);

    void setVideoWindow(VideoWindowHandle handle);
    /**
     * The preview takes a SurfaceView, while the remote video uses a pjsua2 VideoWindowHandle.
     */
    void setPreviewSurface(SurfaceView handle);

    void setCameraIndex(int cameraIndex);
    void holdCall();
    boolean isOnHold();


    /**
     * 通话中持续时长
     *
     * @return 通话时长
     */
    long getLastVideoBytes();

    /**
     * 设置免提
     *
     * @param on true表示免提打开
     */
    void setSpeaker(boolean on);

    /**
     * 免提是否打开
     *
     * @return true表示免提打开
     */
    boolean isSpeakerOn();

    void setAudioRoute(int aOMode);

    void monitor();

    long getLastUnlockTime();


}
