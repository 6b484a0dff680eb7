// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

import java.util.HashSet;
import java.util.Set;

/** An audio port; a transmit only records which ports this one feeds. */
public class AudioMedia extends Media {
    public final Set<AudioMedia> sinks = new HashSet<>();

    public static AudioMedia typecastFromMedia(Media media) {
        return media instanceof AudioMedia ? (AudioMedia) media : null;
    }

    public void startTransmit(AudioMedia sink) {
        sinks.add(java.util.Objects.requireNonNull(sink));
    }

    public void stopTransmit(AudioMedia sink) { sinks.remove(sink); }
}
