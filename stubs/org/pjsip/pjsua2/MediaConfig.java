// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class MediaConfig {
    public long ecOptions, ecTailLen;

    public void setEcOptions(long v) { ecOptions = v; }

    public void setEcTailLen(long v) { ecTailLen = v; }
}
