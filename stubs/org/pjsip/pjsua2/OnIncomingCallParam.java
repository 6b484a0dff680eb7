// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class OnIncomingCallParam {
    public int callId;
    public SipRxData rdata;

    public OnIncomingCallParam(int callId, SipRxData rdata) {
        this.callId = callId;
        this.rdata = rdata;
    }

    public int getCallId() { return callId; }

    public SipRxData getRdata() { return rdata; }
}
