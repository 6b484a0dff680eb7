// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

/** The event that carried a received message. */
public class SipEvent {
    public SipEventBody body;

    public SipEvent(String wholeMsg) { body = new SipEventBody(new TsxStateEvent(new TsxStateEventSrc(new SipRxData(wholeMsg)))); }

    public SipEventBody getBody() { return body; }
}
