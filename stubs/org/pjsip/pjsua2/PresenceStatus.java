// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class PresenceStatus {
    public int status;
    public String statusText = "";

    public PresenceStatus(int status) { this.status = status; }

    public int getStatus() { return status; }

    public String getStatusText() { return statusText; }
}
