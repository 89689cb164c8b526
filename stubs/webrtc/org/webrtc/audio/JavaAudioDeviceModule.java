/*
 * Stand-in for org.webrtc.audio.JavaAudioDeviceModule of the WebRTC Android SDK. The stand-in
 * records and plays no audio; the module keeps the hardware effects it was asked for.
 */
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    public static class Builder {
        private boolean hardwareEchoCanceler;
        private boolean hardwareNoiseSuppressor;

        Builder(Context context) {}

        public Builder setUseHardwareAcousticEchoCanceler(boolean use) {
            hardwareEchoCanceler = use;
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean use) {
            hardwareNoiseSuppressor = use;
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(hardwareEchoCanceler, hardwareNoiseSuppressor);
        }
    }

    final boolean hardwareEchoCanceler;
    final boolean hardwareNoiseSuppressor;

    private JavaAudioDeviceModule(boolean hardwareEchoCanceler, boolean hardwareNoiseSuppressor) {
        this.hardwareEchoCanceler = hardwareEchoCanceler;
        this.hardwareNoiseSuppressor = hardwareNoiseSuppressor;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /** Nothing was opened, so nothing is closed. */
    @Override
    public void release() {}
}
