// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class RtcpStat {
    public RtcpStreamStat rxStat = new RtcpStreamStat();

    public RtcpStreamStat getRxStat() { return rxStat; }
}
