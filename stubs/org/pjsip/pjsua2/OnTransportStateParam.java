// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class OnTransportStateParam {
    public int state;

    public OnTransportStateParam(int state) { this.state = state; }

    public int getState() { return state; }
}
