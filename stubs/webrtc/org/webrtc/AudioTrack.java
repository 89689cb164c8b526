/* Stand-in for org.webrtc.AudioTrack of the WebRTC Android SDK: a local audio track (no audio flows). */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }

    @Override
    public String kind() { return "audio"; }
}
