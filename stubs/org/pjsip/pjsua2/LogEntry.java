// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class LogEntry {
    public String msg;

    public LogEntry(String msg) { this.msg = msg; }

    public String getMsg() { return msg; }
}
