// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class StreamStat {
    public RtcpStat rtcp = new RtcpStat();

    public RtcpStat getRtcp() { return rtcp; }
}
