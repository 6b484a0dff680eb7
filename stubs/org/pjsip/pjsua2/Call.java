// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import sipserver.SipServer;

/**
 * A call through SipServer. States are pjsip invite states (1 calling, 2 incoming, 4 connecting,
 * 5 confirmed, 6 disconnected); callbacks come on the sip-wire thread.
 */
public class Call implements SipServer.Leg {
    public static final Map<Integer, SipServer.Dialog> incoming = new ConcurrentHashMap<>();
    public static int nextId;
    public final Account account;
    public final int id;
    public final CallInfo info = new CallInfo();
    public final AudioMedia audio = new AudioMedia();
    public SipServer.Dialog dialog;
    /** When media started flowing; 0 while none flows. */
    public long mediaStart;

    public Call(Account account, int callId) {
        this.account = account;
        id = callId >= 0 ? callId : receive(null);
        dialog = incoming.remove(id);
        if (dialog != null) {
            dialog.callee = this;
            info.role = pjsip_role_e.PJSIP_ROLE_UAS;
            info.remoteUri = "<sip:" + dialog.from + "@" + account.domain() + ">";
            info.callIdString = dialog.callId;
            info.state = 2;
            info.stateText = "INCOMING";
        }
    }

    /** Keeps an arriving dialog under a new call id until a Call takes it. */
    public static synchronized int receive(SipServer.Dialog dialog) {
        if (dialog != null) {
            incoming.put(nextId + 1, dialog);
        }
        return ++nextId;
    }

    public void state(int state, String text, int code, String msg) {
        info.state = state;
        info.stateText = text;
        info.lastStatusCode = code;
        onCallState(new OnCallStateParam(new SipEvent(msg)));
    }

    public void makeCall(String dst, CallOpParam prm) {
        info.role = pjsip_role_e.PJSIP_ROLE_UAC;
        info.remoteUri = dst;
        SipServer.wire.execute(() -> {
            state(1, "CALLING", 0, "");
            // An account that is not registered fails at once with 480 and sends nothing; pjsua2
            // can place a call without a registration.
            dialog = !account.registered ? null : account.server.call(account.user(), SipServer.userOf(dst), this);
            if (dialog == null) {
                state(6, "DISCONNCTD", 480, "SIP/2.0 480 Temporarily Unavailable\r\n");
            } else {
                info.callIdString = dialog.callId;
            }
        });
    }

    public void answer(CallOpParam prm) {
        SipServer.wire.execute(() -> {
            // Any status code connects the call, even a provisional one such as 180, which pjsua2
            // sends as ringing while the call stays incoming.
            if (info.state == 2) {
                state(4, "CONNECTING", prm.statusCode, "");
                dialog.answer();
                onAnswered();
            }
        });
    }

    @Override
    public void onAnswered() {
        // as in pjsip, the offer/answer completes (media state) before the call is confirmed
        mediaStart = System.currentTimeMillis();
        onCallMediaState(new OnCallMediaStateParam());
        state(5, "CONFIRMED", 200, "SIP/2.0 200 OK\r\nCall-ID: " + info.callIdString + "\r\n");
    }

    public void hangup(CallOpParam prm) {
        SipServer.wire.execute(() -> {
            if (info.state != 6) {
                int code = prm.statusCode != 0 ? prm.statusCode : info.state == 5 ? 200 : 603;
                mediaStart = 0;
                state(6, "DISCONNCTD", code, "");
                if (dialog != null) {
                    dialog.end(this, code, null);
                }
            }
        });
    }

    /** The far end hung up; a BYE with a cause also goes through onCallTsxState. */
    @Override
    public void onEnded(int code, String cause) {
        String msg = "BYE " + account.config.idUri + " SIP/2.0\r\nCall-ID: " + info.callIdString + "\r\n"
                + (cause == null ? "" : "Reason: SIP;cause=" + cause + ";text=\"\"\r\n");
        onCallTsxState(new OnCallTsxStateParam(new SipEvent(msg)));
        mediaStart = 0;
        state(6, "DISCONNCTD", code, msg);
    }

    public CallInfo getInfo() {
        int status = mediaStart > 0 ? pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE : pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
        info.media.clear();
        info.media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, status, -1));
        info.media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_VIDEO, status, mediaStart > 0 ? id : -1));
        return info;
    }

    public Media getMedia(long idx) { return idx == 0 ? audio : new Media(); }

    /** Received packets: the stand-in counts 50 a second while media flows. */
    public StreamStat getStreamStat(long idx) {
        StreamStat stat = new StreamStat();
        stat.rtcp.rxStat.pkt = mediaStart == 0 ? 0 : (System.currentTimeMillis() - mediaStart) / 20;
        return stat;
    }

    public void reinvite(CallOpParam prm) {
        SipServer.wire.execute(() -> {
            // Only the media-state callback fires again; pjsua2 sends a re-INVITE and also reports
            // its transaction and call state.
            if (info.state == 5) {
                onCallMediaState(new OnCallMediaStateParam());
            }
        });
    }

    public void delete() {
    }

    public void onCallMediaEvent(OnCallMediaEventParam prm) {
    }

    public void onCallSdpCreated(OnCallSdpCreatedParam prm) {
    }

    public void onCallTsxState(OnCallTsxStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
    }
}
