// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public final class pjsip_evsub_state {
    public static final int PJSIP_EVSUB_STATE_ACTIVE = 4;
}
