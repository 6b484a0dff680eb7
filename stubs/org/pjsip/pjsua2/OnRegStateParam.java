// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class OnRegStateParam {
    public int code, expiration;
    public String reason;

    public OnRegStateParam(int code, String reason, int expiration) {
        this.code = code;
        this.reason = reason;
        this.expiration = expiration;
    }

    public int getCode() { return code; }

    public String getReason() { return reason; }

    public int getExpiration() { return expiration; }
}
