/*
 * Wraps a pjsua2 call and turns its library callbacks into app events. When media changes,
 * onCallMediaState records the call's audio stream and incoming video window, links the audio to
 * the capture and playback devices, then tells the listener that media is ready. onCallState maps
 * the invite state to the app's own state number, and on 64-bit processes it schedules the call's
 * own deletion once the call disconnects. onCallTsxState searches each received message for a
 * cause value and a Call-ID. All results go to the single listener set through setListener.
 */
package app.sip;

import app.service.ServiceLocator;
import app.support.FeatureFlags;
import app.support.Logger;

import android.os.Handler;
import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.OnCallMediaEventParam;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallSdpCreatedParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTsxStateParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.SipRxData;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_role_e;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class CallImpl extends Call {
    /**
     * Read once when the object is built; its endpoint supplies the audio device manager that
     * onCallMediaState uses to link call audio to the devices.
     */
    public SipService endpointHolder = SipService.getInstance();
    /**
     * Null until a media callback finds an active or remote-hold audio stream; a later callback
     * that finds none leaves the previous value in place.
     */
    public AudioMedia audioMedia;
    /**
     * Written only for active video whose incoming window id is not -1; otherwise it keeps its
     * earlier value.
     */
    public VideoWindow videoWindow;

    /**
     * One listener at most; while it is null, every callback only logs.
     */
    public CallListener listener;
    public CallType callType;

    public interface CallListener {
        public void onMediaReady();
        public void onCallStateChanged(int callState,int statusCode);
        void onCallIdentified(String callId, String code);
    }

    public enum CallType
    {
        /**
         * Each code equals the constant's position, so valuesArray()[code] gives back the
         * constant, e.g. code 2 gives MONITOR.
         */
        MAIN_CALL(0), CALL_BACK(1), MONITOR(2);

        public int code;

        CallType(int code) {
            this.code = code;
        }

        /**
         * Builds a new array on each call, ordered by code.
         */
        public static CallType[] valuesArray() {
            CallType[] values = new CallType[3];
            values[0] = MAIN_CALL;
            values[1] = CALL_BACK;
            values[2] = MONITOR;
            return values;
        }
    }


    public CallImpl(Account acc, int call_id, CallType callType) {
        super(acc, call_id);
        this.callType = callType;
    }

    public AudioMedia getAudioMedia() {
        return audioMedia;
    }


    @Override
    public void onCallMediaEvent(final OnCallMediaEventParam prm) {
        super.onCallMediaEvent(prm);

        // The message text is built only when the flag is on, so the event chain is read only
        // then; otherwise an empty string is logged.
        Logger.d("CallImpl",FeatureFlags.isEnabled()?"onCallMediaEvent " + prm.getEv().getPjMediaEvent().toString():"");
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {

        Logger.d("CallImpl",FeatureFlags.isEnabled()?"=====onCallMediaState=========":"");
        CallInfo ci;

        try {
            // If the call info can't be read, the method returns early, so neither the device
            // links nor onMediaReady happen.
            ci = getInfo();
        } catch (Exception e) {
            Logger.e("CallImpl", "onCallMediaState exception: " + e.getMessage());
            return;
        }

        Logger.d("CallImpl",FeatureFlags.isEnabled()?"Call State:   " + ci.getState() + " " + ci.getStateText():"");

        CallMediaInfoVector cmiv = ci.getMedia();

        // Later matching entries overwrite earlier ones, so the last qualifying audio or video
        // entry wins.
        for(int i=0;i<cmiv.size();i++) {
            CallMediaInfo cmi = cmiv.get(i);
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
                    (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
                            cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {
                // the returned Media cannot be downcast to AudioMedia directly
                audioMedia = AudioMedia.typecastFromMedia(getMedia(i));
            } else if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO
                    && cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
                    && cmi.getVideoIncomingWindowId() != -1) {
                // got incoming or rendering the outgoing video
                this.videoWindow = new VideoWindow(cmi.getVideoIncomingWindowId());
            }
        }

        Logger.d("CallImpl",FeatureFlags.isEnabled()?"after loop, cmiv.size() = "+cmiv.size():"");
        // connect the call audio to the capture and playback devices
        try{
            // Two links give audio in both directions: the capture device feeds the call, and the
            // call feeds the playback device. Any exception here is logged, and the listener is
            // still told below.
            AudDevManager audioDeviceManager = endpointHolder.getEndpoint().audDevManager();
            audioDeviceManager.getCaptureDevMedia().startTransmit(audioMedia);
            audioMedia.startTransmit(audioDeviceManager.getPlaybackDevMedia());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("CallImpl","onCallMediaState Exception: "+e.getMessage());
        }


        Logger.d("CallImpl",FeatureFlags.isEnabled()?"after startTransmit, cmiv.size() = "+cmiv.size():"");
        Logger.d("CallImpl",FeatureFlags.isEnabled()?"MyCall vidWin="+videoWindow:"");




        // Fires even if the device links failed.
        if (listener != null) {
            listener.onMediaReady();
        }
    }

    @Override
    public void onCallSdpCreated(OnCallSdpCreatedParam prm) {
        super.onCallSdpCreated(prm);

        Logger.d("CallImpl",FeatureFlags.isEnabled()?"onCallSdpCreated getSdp\n" + prm.getSdp().getWholeSdp():"");

        Logger.d("CallImpl",FeatureFlags.isEnabled()?"onCallSdpCreated getRemSdp\n" + prm.getRemSdp().getWholeSdp():"");
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        Logger.d("CallImpl",FeatureFlags.isEnabled()?"=====onCallState=========":"");

        // Stays 0 for unmapped cases: states not listed, early states other than 183, and failures
        // of getInfo. statusCode also stays 0 if getInfo throws before reading it.
        int nCallState = 0;
        int statusCode = 0;
        try {
            CallInfo ci = getInfo();
            int state = ci.getState();
            String stateText = ci.getStateText();
            statusCode = ci.getLastStatusCode();
            Logger.d("CallImpl",FeatureFlags.isEnabled()?"Call State:   "+ state + " " + stateText+" statusCode="+statusCode:"");
            // Maps the pjsip invite state to the app's numbering, e.g. 5 (confirmed) becomes 4 and
            // 2 (incoming) becomes 6.
            switch (state) {
                case 1: // PJSIP_INV_STATE_CALLING
                    nCallState = 1;
                    break;
                case 2: // PJSIP_INV_STATE_INCOMING
                    nCallState = 6;
                    break;
                case 3: // PJSIP_INV_STATE_EARLY
                    Logger.d("CallImpl",FeatureFlags.isEnabled()?"Call State = PJSIP_INV_STATE_EARLY " + state + " " + stateText:"");

                    // A 180 received as caller is only logged, so nCallState stays 0; only 183
                    // sets 2.
                    if (statusCode == 180 && ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAC) {
                        Logger.d("CallImpl",FeatureFlags.isEnabled()?"Call State = PJSIP_SC_RINGING 180" + state + " " + stateText:"");
                    } else if (statusCode == 183) {
                        Logger.d("CallImpl",FeatureFlags.isEnabled()?"Call State= PJSIP_SC_PROGRESS 183" + state + " " + stateText:"");
                        // Reads the received message behind this state change, for the log only.
                        String info = prm.getE().getBody().getTsxState().getSrc().getRdata().getInfo();
                        Logger.d("CallImpl",FeatureFlags.isEnabled()?"Call State= PJSIP_SC_PROGRESS 183 message" + info:"");
                        nCallState = 2;
                    }
                    break;
                case 4: // PJSIP_INV_STATE_CONNECTING
                    nCallState = 3;
                    break;
                case 5: // PJSIP_INV_STATE_CONFIRMED
                    nCallState = 4;
                    break;
                case 6: // PJSIP_INV_STATE_DISCONNECTED
                    nCallState = 5;
                    // Deletion is scheduled only in 64-bit processes; elsewhere a disconnected
                    // call is left as it is here.
                    if(android.os.Process.is64Bit()){
                        Logger.e("CallImpl","64 bit system ,to delete call...");
                        scheduleDelete(ServiceLocator.getInstance().getHandler());
                    }
                    break;
            }


        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("CallImpl", "onCallState exception: " + e.getMessage());
        }



        // Called even after an exception, with whatever values were set before it, such as (0, 0)
        // when getInfo failed.
        if(listener != null){
            listener.onCallStateChanged(nCallState,statusCode);
        }
    }

    @Override
    public void onCallTsxState(OnCallTsxStateParam prm) {
        super.onCallTsxState(prm);

        // The raw text of the received message behind this transaction event.
        SipRxData msg = prm.getE().getBody().getTsxState().getSrc().getRdata();
        String msgInfo = msg.getWholeMsg();
        String callId = null;
        String code = null;
        if (!TextUtils.isEmpty(msgInfo)) {
            Logger.d("CallImpl",FeatureFlags.isEnabled()?"onCallTsxState:" + msgInfo:"");

            if (!TextUtils.isEmpty(msgInfo)) {
                // The text is cut at each ";". A piece containing "cause" yields what follows its
                // first "=", e.g. "cause=16" gives "16". A piece containing both words is read
                // only for cause.
                String[] lines = msgInfo.split(";");
                if (lines != null) {
                    for (int i = 0; i < lines.length; i++) {
                        if (!TextUtils.isEmpty(lines[i]) && lines[i].contains("cause")) {
                            int pos = lines[i].indexOf("=");
                            if (pos >= 0) {
                                code = lines[i].substring(pos + 1);
                                Logger.d("CallImpl", "code=" + code);
                            }
                        } else if (!TextUtils.isEmpty(lines[i]) && lines[i].contains("Call-ID")) {
                            // Within a piece that holds the header, each line that starts with
                            // "Call-ID" gives the text after its first ":", trimmed. So "Call-ID:
                            // abc@host\r" gives "abc@host", because trim also drops the "\r".
                            // Later matches overwrite earlier ones.
                            String[] headerLines = lines[i].split("\n");
                            for (int j = 0; j < headerLines.length; j++) {
                                if (headerLines[j].startsWith("Call-ID")) {
                                    int pos = headerLines[j].indexOf(":");
                                    if (pos >= 0) {
                                        callId = headerLines[j].substring(pos + 1).trim();
                                        Logger.d("CallImpl", "callId=" + callId);
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
        // The listener hears only when both a Call-ID and a cause were found in the same message.
        if (!TextUtils.isEmpty(callId) && !TextUtils.isEmpty(code)) {
            if (this.listener != null) {
                this.listener.onCallIdentified(callId, code);
            }
        }
    }

    @Override
    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
        // Only logs; message status has no further effect here.
        Logger.d("CallImpl",FeatureFlags.isEnabled()?"========onInstantMessageStatus=======":"");


    }


    public VideoWindow getVideoWindow() {
        return videoWindow;
    }

    public CallType getCallType() {
        return callType;
    }

    public void setListener(CallListener listener) {
        this.listener = listener;
    }

    /**
     * After 2000 ms on a new Timer thread, delete runs on the handler's thread if one is given, or
     * on the timer thread when the handler is null. The timer's thread ends after that one run.
     */
    public void scheduleDelete(Handler handler) {
        Logger.w("CallImpl", "delete call 2s later....");
        final Timer timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        Logger.w("CallImpl", "delete call now....");
                        if(handler!=null){
                            Logger.w("CallImpl", "handler is not null....");
                            // Posting the helper runs delete on the handler's thread rather than
                            // on the timer thread.
                            handler.post(this::doDelete);
                        }else{
                            Logger.w("CallImpl", "handler is null....");
                            delete();
                        }

                    }

                    // Wraps delete in a method of the task, so a method reference to it can be
                    // posted.
                    public final void doDelete() {
                        delete();
                    }
                },
                2000L
        );
    }
}
