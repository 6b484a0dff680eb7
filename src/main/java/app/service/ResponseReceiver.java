package app.service;

import app.sip.CallImpl;

/**
 * Callbacks of the SIP client, all empty: a receiver overrides the ones it needs. They come on the
 * SIP thread.
 */
public class ResponseReceiver {
    public void onInitFinished() {
    }

    /** callId: the Call-ID header of the INVITE. */
    public void onIncomingCall(CallImpl call, String callId) {
    }

    /** state: 101 registered, 102 failure, 103 rejected (403/404), 104 unregistered. */
    public void onRegState(int state, String account) {
    }

    /** callState: 1 calling, 2 early, 3 connecting, 4 confirmed, 5 disconnected, 6 incoming. */
    public void onCallState(int callState, int statusCode) {
    }

    public void onCallMediaState() {
    }

    public void onCallTsxState(String callId, String code) {
    }

    public void onLogout() {
    }

    /** The body of a MESSAGE from a door station. */
    public void onDispatchMessage(String msgBody) {
    }

    public void onError(String message) {
    }

    public void onCallEnded(int callId, String duration) {
    }
}
