// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class TsxStateEventSrc {
    public SipRxData rdata;

    public TsxStateEventSrc(SipRxData rdata) { this.rdata = rdata; }

    public SipRxData getRdata() { return rdata; }
}
