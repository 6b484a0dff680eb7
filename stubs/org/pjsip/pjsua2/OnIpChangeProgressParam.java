// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class OnIpChangeProgressParam {
    public int op;

    public OnIpChangeProgressParam(int op) { this.op = op; }

    public int getOp() { return op; }
}
