// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class SdpSession {
    public String wholeSdp = "";

    public String getWholeSdp() { return wholeSdp; }
}
