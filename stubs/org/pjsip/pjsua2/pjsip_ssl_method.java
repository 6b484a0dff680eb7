// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public final class pjsip_ssl_method {
    public static final int PJSIP_TLSV1_2_METHOD = 5;
}
