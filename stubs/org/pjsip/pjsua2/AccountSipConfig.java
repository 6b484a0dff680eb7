// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class AccountSipConfig {
    public AuthCredInfoVector authCreds = new AuthCredInfoVector();
    public StringVector proxies = new StringVector();

    public AuthCredInfoVector getAuthCreds() { return authCreds; }

    public StringVector getProxies() { return proxies; }
}
