// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

/** A remote video window; nothing is drawn into the surface it is given. */
public class VideoWindow {
    public int id;
    public VideoWindowHandle handle;

    public VideoWindow(int id) { this.id = id; }

    public void setWindow(VideoWindowHandle handle) { this.handle = handle; }
}
