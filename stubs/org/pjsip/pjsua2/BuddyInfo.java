// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class BuddyInfo {
    public int subState;
    public PresenceStatus presStatus;

    public BuddyInfo(int subState, PresenceStatus presStatus) {
        this.subState = subState;
        this.presStatus = presStatus;
    }

    public int getSubState() { return subState; }

    public PresenceStatus getPresStatus() { return presStatus; }
}
