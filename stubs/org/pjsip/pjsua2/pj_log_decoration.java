// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public final class pj_log_decoration {
    public static final int PJ_LOG_HAS_NEWLINE = 2;
    public static final int PJ_LOG_HAS_CR = 4;
}
