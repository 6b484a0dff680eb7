/*
 * Runs one pjsua2 account on a single HandlerThread. The constructor starts the thread and posts
 * the SIP init first, so every later post runs after init. Most commands are posted, but makeCall,
 * requestStreamStat and setVideoWindow run on the caller's thread and read currentCall directly.
 * The account and call callbacks update regState, callState, currentCall and callId before
 * forwarding, so the getters already show the new values. login remembers its four arguments for
 * postReLogin and for spotting a repeat login.
 */
package app.sip;

import app.security.AppConfig;
import app.service.ResponseReceiver;
import app.session.AppContext;
import app.support.CryptoUtil;
import app.support.Logger;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.Arrays;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.IpChangeParam;
import org.pjsip.pjsua2.SendInstantMessageParam;
import org.pjsip.pjsua2.VideoWindowHandle;
import org.pjsip.pjsua2.pjmedia_type;

import zalroza.settings.LocalStatusDatabase;

/**
 * The SIP engine behind CallService. Commands run on its own registered thread; SipAccount and
 * CallImpl report back here, and each report goes on to the one ResponseReceiver. Credentials and
 * door-station names come in their stored (encrypted) form.
 */
public class PjSipCore implements SipAccount.AccountListener, CallImpl.CallListener {

    public interface InitCallback {
        void onInitFinished();
    }

    /** Set when the server address has to be looked up again. */
    public static boolean needToGetNewServer;

    /**
     * Its looper runs posted commands one at a time in posting order, so a login posted before a
     * logout finishes before that logout starts.
     */
    public final HandlerThread thread = new HandlerThread("PjSipCore");
    public Handler handler;
    /**
     * A receiver with empty methods until setListener replaces it, so callbacks that arrive
     * earlier go nowhere instead of failing on null.
     */
    public ResponseReceiver listener = new ResponseReceiver();
    public SipAccount account;
    /**
     * The raw, still-encrypted host, user, password and outbound of the last accepted login, in
     * that order.
     */
    public String[] lastLogin;
    /**
     * volatile because onIncomingCall and makeCall write it and other threads read it without a
     * lock.
     */
    public volatile CallImpl currentCall;
    public volatile int regState;
    public volatile int callState;
    public String sipUser;
    public String callId;
    public long lastPacketCount;

    public PjSipCore(final InitCallback callback) {
        thread.start();
        handler = new Handler(thread.getLooper());
        // Init and SipService.registerThread run on the new thread before any other post. The
        // optional callback is told first, then the receiver.
        handler.post(() -> {
            SipService.getInstance().init(false, false);
            SipService.registerThread();
            if (callback != null) {
                callback.onInitFinished();
            }
            listener.onInitFinished();
        });
    }

    public void setListener(ResponseReceiver listener) {
        this.listener = listener;
    }

    /** A login with the last details renews that account's registration; other details replace the account. */
    public void login(String host, String user, String password, String outbound, boolean cuteCamera) {
        handler.post(() -> {
            String[] details = {host, user, password, outbound};
            // Arrays.equals compares the four strings one by one and treats nulls as equal, so
            // only an exact repeat with a live account renews. A different outbound alone builds a
            // new account.
            if (account != null && Arrays.equals(details, lastLogin)) {
                SipCounters.setSipCount(SipCounters.getSipCount() + 1);
                try {
                    account.setRegistration(true);
                } catch (Exception e) {
                    Logger.e("PjSipCore", "setRegistration: " + e.getMessage());
                }
                return;
            }
            // Set before the account is created. When create fails, account becomes null, so the
            // next login with the same details rebuilds instead of renewing.
            lastLogin = details;
            if (account != null) {
                account.delete();
            }
            String server = CryptoUtil.decryptQuietly(host);
            sipUser = CryptoUtil.decryptQuietly(user);
            AccountConfig config = new AccountConfig();
            config.setIdUri("sip:" + sipUser + "@" + server);
            // A server without a colon gets ":" plus SipService.sipPort appended, while
            // "host:5070" is used as given.
            config.getRegConfig().setRegistrarUri("sip:" + (server.contains(":") ? server : server + ":" + SipService.sipPort));
            // Digest credentials for any realm ("*"). Data type 0 is pjsip's plain-password form,
            // and the password is decrypted only here.
            config.getSipConfig().getAuthCreds().add(new AuthCredInfo("digest", "*", sipUser, 0, CryptoUtil.decryptQuietly(password)));
            if (!TextUtils.isEmpty(outbound)) {
                // The outbound proxy is added with the loose-routing ";lr" parameter.
                config.getSipConfig().getProxies().add("sip:" + CryptoUtil.decryptQuietly(outbound) + ";lr");
            }
            account = new SipAccount(sipUser, server, "sip:" + sipUser + "@" + server, true, config);
            account.setListener(this);
            SipCounters.setSipCount(SipCounters.getSipCount() + 1);
            try {
                account.create(config);
            } catch (Exception e) {
                Logger.e("PjSipCore", "login: " + e.getMessage());
                account = null;
            }
        });
    }

    /**
     * notify false removes the account silently, while true also calls onLogout. lastLogin is
     * kept, so a later postReLogin restores the same account.
     */
    public void postLogout(boolean notify) {
        handler.post(() -> {
            if (account != null) {
                account.delete();
                account = null;
            }
            if (notify) {
                listener.onLogout();
            }
        });
    }

    public void postReLogin() {
        // login posts again, so the actual login runs two turns later on the same thread.
        handler.post(() -> {
            if (lastLogin != null) {
                login(lastLogin[0], lastLogin[1], lastLogin[2], lastLogin[3], false);
            }
        });
    }

    /** dst: a stored door-station name; callKey: AppConfig.monitorKey or callbackKey. */
    public CallImpl makeCall(String dst, String callKey) {
        // Runs on the caller's thread, which is why that thread is registered first. Without an
        // account it returns null and nothing is dialed.
        if (account == null) {
            return null;
        }
        SipService.registerThread();
        // Any callKey other than AppConfig.monitorKey, null included, makes a CALL_BACK call.
        CallImpl call = new CallImpl(account, -1, AppConfig.monitorKey.equals(callKey)
                ? CallImpl.CallType.MONITOR : CallImpl.CallType.CALL_BACK);
        call.setListener(this);
        currentCall = call;
        call.makeCall("sip:" + CryptoUtil.decryptQuietly(dst) + "@" + account.getDomain(), new CallOpParam(true));
        return call;
    }

    public void acceptCall() {
        handler.post(() -> {
            if (currentCall != null) {
                CallOpParam prm = new CallOpParam(true);
                // Answers with 200 whatever call was set last, incoming or outgoing.
                prm.setStatusCode(200);
                currentCall.answer(prm);
            }
        });
    }

    public void hangup() {
        handler.post(() -> {
            if (currentCall != null) {
                currentCall.hangup(new CallOpParam(true));
            }
        });
    }

    /** A MESSAGE with a JSON body to a door station (its stored name). */
    public void sendMsg(String text, String user) {
        handler.post(() -> {
            if (account == null) {
                return;
            }
            // If getOrCreateBuddy gives null, nothing is sent or counted.
            SipBuddy buddy = account.getOrCreateBuddy("sip:" + CryptoUtil.decryptQuietly(user) + "@" + account.getDomain());
            if (buddy != null) {
                SendInstantMessageParam prm = new SendInstantMessageParam();
                prm.setContent(text);
                SipCounters.setMsgCount(SipCounters.getMsgCount() + 1);
                buddy.sendInstantMessage(prm);
            }
        });
    }

    /** mute 0 keeps the microphone out of the call (listen only), any other value sends it in (talk). */
    public void setMicrophone(int on) {
        handler.post(() -> {
            CallImpl call = currentCall;
            if (call == null || call.getAudioMedia() == null) {
                return;
            }
            // Only the capture-to-call link changes here. The call's audio toward the speaker is
            // left as it is.
            AudioMedia capture = SipService.getInstance().getEndpoint().audDevManager().getCaptureDevMedia();
            if (on != 0) {
                capture.startTransmit(call.getAudioMedia());
            } else {
                capture.stopTransmit(call.getAudioMedia());
            }
        });
    }

    public void reInvite() {
        handler.post(() -> {
            if (currentCall != null) {
                currentCall.reinvite(new CallOpParam(true));
            }
        });
    }

    public void onIpChange() {
        // Passes the network change to the endpoint on the SIP thread.
        handler.post(() -> SipService.getInstance().getEndpoint().handleIpChange(new IpChangeParam()));
    }

    /** Reads the received packet count of the current call's video stream. */
    public void requestStreamStat() {
        // Reads currentCall once, so every step below uses the same call even if another thread
        // replaces it.
        CallImpl call = currentCall;
        if (call == null) {
            return;
        }
        try {
            CallMediaInfoVector media = call.getInfo().getMedia();
            for (int i = 0; i < media.size(); i++) {
                // With several video streams, the last one's count wins. With none, or on an
                // exception, lastPacketCount keeps its previous value.
                if (media.get(i).getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO) {
                    lastPacketCount = call.getStreamStat(i).getRtcp().getRxStat().getPkt();
                }
            }
        } catch (Exception e) {
            Logger.e("PjSipCore", "requestStreamStat: " + e.getMessage());
        }
    }

    public long getLastPacketCount() {
        return lastPacketCount;
    }

    public void setVideoWindow(VideoWindowHandle handle) {
        CallImpl call = currentCall;
        // Does nothing until the call has a video window, so calling it before the media is ready
        // has no effect.
        if (call != null && call.getVideoWindow() != null) {
            call.getVideoWindow().setWindow(handle);
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public int getRegState() {
        return regState;
    }

    public int getCallState() {
        return callState;
    }

    public CallImpl getCurrentCall() {
        return currentCall;
    }

    public String getSipUser() {
        return sipUser;
    }

    public String getCallId() {
        return callId;
    }

    /** The caller becomes the last calling door station, which every door action goes to. */
    @Override
    public void onIncomingCall(CallImpl call, String number) {
        call.setListener(this);
        currentCall = call;
        callId = number;
        // 6 is the incoming state in the ResponseReceiver.onCallState numbering.
        callState = 6;
        // Keeps the user part of the remote URI: "<sip:gate1@host>" gives "gate1". A URI without
        // "sip:" does not match and is stored whole.
        String caller = call.getInfo().getRemoteUri().replaceAll(".*sip:([^@>;]*).*", "$1");
        LocalStatusDatabase.getInstance(AppContext.application).saveStatus(AppContext.application, "last_callinuser", caller);
        listener.onIncomingCall(call, number);
    }

    @Override
    public void onRegState(int state, String userName) {
        // Stored before forwarding, so getRegState called from inside the receiver already returns
        // the new state. onCallStateChanged does the same for callState.
        regState = state;
        listener.onRegState(state, userName);
    }

    @Override
    public void onInstantMessage(String msgBody) {
        listener.onDispatchMessage(msgBody);
    }

    @Override
    public void onMediaReady() {
        listener.onCallMediaState();
    }

    @Override
    public void onCallStateChanged(int callState, int statusCode) {
        this.callState = callState;
        listener.onCallState(callState, statusCode);
    }

    @Override
    public void onCallIdentified(String callId, String code) {
        listener.onCallTsxState(callId, code);
    }
}
