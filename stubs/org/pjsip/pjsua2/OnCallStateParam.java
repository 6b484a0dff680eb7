// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class OnCallStateParam {
    public SipEvent e;

    public OnCallStateParam(SipEvent e) { this.e = e; }

    public SipEvent getE() { return e; }
}
