package app.incall;

import android.view.SurfaceView;

import app.session.LoginLifecycle;
import app.sip.CallImpl;

import org.pjsip.pjsua2.VideoWindowHandle;

/**
 * Combines call, door, media and microphone controls with the presenter lifecycle it extends.
 */
public interface CallControl extends LoginLifecycle {

    CallImpl getCurrentCall();
    boolean hasWanLogin();
    void switchToCallback();
    void updatePreviewAllowed();
    void refreshLoginState();
    void accept();

    /**
     * Turns the room light on at the last calling door station.
     */
    void turnOnLight();

    /**
     * @return true when the current call was started as a callback
     */
    boolean isCallback();

    void startVideo();
    void openDoor();
    boolean isMonitoring();
    void switchScene(int scene);

    void setVideoWindow(VideoWindowHandle handle);
    /**
     * Saves a picture of the video surface; the remote video itself goes to a pjsua2 VideoWindowHandle.
     */
    void captureScreen(SurfaceView handle);

    void checkVideoStream(int seconds);
    void hangUp();
    boolean isDoorLockedOut();


    /**
     * @return the video bytes received so far in the current call
     */
    long getLastVideoBytes();

    /**
     * @param on true while a door opening is under way
     */
    void setDoorOpening(boolean on);

    /**
     * @return true while a door opening is under way
     */
    boolean isDoorOpening();

    /**
     * @param on non-zero sends the microphone into the call, 0 stops it
     */
    void setMicrophone(int on);

    void monitor();

    long getLastUnlockTime();


}
