// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class WindowHandle {
    public Object window;

    public void setWindow(Object window) { this.window = window; }
}
