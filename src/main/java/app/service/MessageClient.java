package app.service;

import app.sip.CallImpl;

import android.os.Handler;

import org.pjsip.pjsua2.VideoWindowHandle;

/**
 * The SIP client that screens talk to: login, calls and JSON messages to door stations. Its
 * callbacks reach each ResponseReceiver added with addListener.
 */
public interface MessageClient {
    void setVideoWindow(VideoWindowHandle handle);

    void login(String host, String user, String password, String outbound, boolean cuteCamera);

    CallImpl getCurrentCall();

    String getSipUser();

    /** The Call-ID of the last incoming call. */
    String getCallId();

    void hangup();

    int getRegState();

    CallImpl makeCall(String dst, String callKey);

    void postReLogin();

    void requestStreamStat();

    long getLastPacketCount();

    void addListener(ResponseReceiver listener);

    void removeListener(ResponseReceiver listener);

    void acceptCall();

    int getCallState();

    void sendMsg(String text, String callId);

    void postLogout(boolean param);

    void setMicrophone(int on);

    void reInvite();

    void onIpChange();

    Handler getHandler();
}
