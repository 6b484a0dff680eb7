// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class OnInstantMessageStatusParam {
    public String toUri, msgBody;
    public int code;

    public OnInstantMessageStatusParam(String toUri, int code, String msgBody) {
        this.toUri = toUri;
        this.code = code;
        this.msgBody = msgBody;
    }

    public String getToUri() { return toUri; }

    public int getCode() { return code; }

    public String getMsgBody() { return msgBody; }
}
