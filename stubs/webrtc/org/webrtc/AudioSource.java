/*
 * Stand-in for org.webrtc.AudioSource of the WebRTC Android SDK. The stand-in captures and sends no
 * audio; the source keeps the constraints it was made with.
 */
package org.webrtc;

public class AudioSource {
    final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }
}
