/*
 * Stand-in for org.webrtc.AudioSource of the WebRTC Android SDK. The stand-in captures and sends no
 * audio, so the source keeps nothing.
 */
package org.webrtc;

public class AudioSource {
    AudioSource() {}

    /**
     * Does nothing; the SDK's frees the native source.
     */
    public void dispose() {}
}
