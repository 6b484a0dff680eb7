// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

/**
 * Contact is always the sender URI and content type always text/plain here, unlike pjsua2.
 */
public class OnInstantMessageParam {
    public String fromUri, toUri, msgBody;

    public OnInstantMessageParam(String fromUri, String toUri, String msgBody) {
        this.fromUri = fromUri;
        this.toUri = toUri;
        this.msgBody = msgBody;
    }

    public String getFromUri() { return fromUri; }

    public String getToUri() { return toUri; }

    public String getContactUri() { return fromUri; }

    public String getContentType() { return "text/plain"; }

    public String getMsgBody() { return msgBody; }
}
