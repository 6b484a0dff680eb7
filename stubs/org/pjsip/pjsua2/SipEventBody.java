// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class SipEventBody {
    public TsxStateEvent tsxState;

    public SipEventBody(TsxStateEvent tsxState) { this.tsxState = tsxState; }

    public TsxStateEvent getTsxState() { return tsxState; }
}
