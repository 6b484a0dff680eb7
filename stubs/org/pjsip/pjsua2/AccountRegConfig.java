// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class AccountRegConfig {
    public String registrarUri;

    public void setRegistrarUri(String v) { registrarUri = v; }
}
