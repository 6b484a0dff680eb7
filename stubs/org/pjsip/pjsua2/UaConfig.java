// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class UaConfig {
    public String userAgent;
    public StringVector stunServer = new StringVector();
    public long threadCnt = 1;
    public boolean mainThreadOnly;

    public void setUserAgent(String v) { userAgent = v; }

    public void setStunServer(StringVector v) { stunServer = v; }

    public void setThreadCnt(long v) { threadCnt = v; }

    public void setMainThreadOnly(boolean v) { mainThreadOnly = v; }
}
