// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

/** A received SIP message. */
public class SipRxData {
    public String wholeMsg;

    public SipRxData(String wholeMsg) { this.wholeMsg = wholeMsg; }

    public String getWholeMsg() { return wholeMsg; }

    public String getInfo() { return wholeMsg.split("\r?\n")[0]; }
}
