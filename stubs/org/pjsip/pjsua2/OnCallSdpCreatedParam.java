// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class OnCallSdpCreatedParam {
    public SdpSession sdp = new SdpSession(), remSdp = new SdpSession();

    public SdpSession getSdp() { return sdp; }

    public SdpSession getRemSdp() { return remSdp; }
}
