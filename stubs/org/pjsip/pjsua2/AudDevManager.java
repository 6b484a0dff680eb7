// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class AudDevManager {
    public final AudioMedia capture = new AudioMedia(), playback = new AudioMedia();

    public AudioMedia getCaptureDevMedia() { return capture; }

    public AudioMedia getPlaybackDevMedia() { return playback; }
}
