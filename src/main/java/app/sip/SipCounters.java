package app.sip;

/**
 * SIP requests still waiting for their final report: registrations (sip) and MESSAGEs (msg).
 */
public class SipCounters {
    public static int sipCount;
    public static int msgCount;

    public static synchronized int getSipCount() {
        return sipCount;
    }

    public static synchronized void setSipCount(int count) {
        sipCount = count;
    }

    public static synchronized int getMsgCount() {
        return msgCount;
    }

    public static synchronized void setMsgCount(int count) {
        msgCount = count;
    }
}
