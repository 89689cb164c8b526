/*
 * Stand-in for org.webrtc.audio.JavaAudioDeviceModule of the WebRTC Android SDK. The stand-in
 * records and plays no audio, so the hardware effects asked for change nothing.
 */
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    public static class Builder {
        Builder(Context context) {}

        public Builder setUseHardwareAcousticEchoCanceler(boolean use) {
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean use) {
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }

    private JavaAudioDeviceModule() {}

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /** Nothing was opened, so nothing is closed. */
    @Override
    public void release() {}
}
