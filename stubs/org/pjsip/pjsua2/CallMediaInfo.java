// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class CallMediaInfo {
    public int type, status, videoIncomingWindowId = -1;

    public CallMediaInfo(int type, int status, int videoIncomingWindowId) {
        this.type = type;
        this.status = status;
        this.videoIncomingWindowId = videoIncomingWindowId;
    }

    public int getType() { return type; }

    public int getStatus() { return status; }

    public int getVideoIncomingWindowId() { return videoIncomingWindowId; }
}
