// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class BuddyConfig {
    public String uri;
    public boolean subscribe;

    public void setUri(String uri) { this.uri = uri; }

    public boolean getSubscribe() { return subscribe; }
}
