/* Stand-in for org.webrtc.audio.AudioDeviceModule of the WebRTC Android SDK: the audio input/output device. */
package org.webrtc.audio;

public interface AudioDeviceModule {
    void release();
}
