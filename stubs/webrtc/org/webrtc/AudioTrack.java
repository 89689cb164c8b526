/* Stand-in for org.webrtc.AudioTrack of the WebRTC Android SDK: a local audio track (no audio flows). */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    final AudioSource source;

    AudioTrack(String id, AudioSource source) {
        super(id);
        this.source = source;
    }

    @Override
    public String kind() { return "audio"; }
}
