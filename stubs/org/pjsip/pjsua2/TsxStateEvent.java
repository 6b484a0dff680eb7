// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class TsxStateEvent {
    public TsxStateEventSrc src;

    public TsxStateEvent(TsxStateEventSrc src) { this.src = src; }

    public TsxStateEventSrc getSrc() { return src; }
}
