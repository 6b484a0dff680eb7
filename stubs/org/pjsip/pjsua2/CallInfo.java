// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class CallInfo {
    public int state, lastStatusCode, role;
    /**
     * These start null in this stub; pjsua2 gives empty strings.
     */
    public String stateText, remoteUri, callIdString;
    public CallMediaInfoVector media = new CallMediaInfoVector();

    public int getState() { return state; }

    public String getStateText() { return stateText; }

    public int getLastStatusCode() { return lastStatusCode; }

    public int getRole() { return role; }

    public CallMediaInfoVector getMedia() { return media; }

    public String getRemoteUri() { return remoteUri; }
}
