// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class LogConfig {
    public LogWriter writer;
    public long decor = 0x1ff, level = 5, consoleLevel = 4;

    public void setWriter(LogWriter w) { writer = w; }

    public long getDecor() { return decor; }

    public void setDecor(long v) { decor = v; }

    public void setLevel(long v) { level = v; }

    public void setConsoleLevel(long v) { consoleLevel = v; }
}
