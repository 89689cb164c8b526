package io.telvalor.field.audio

import android.app.Application
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * Makes the WebRTC audio device module, a new one for each peer connection factory (the WebRTC
 * client releases the one before). The phone's echo canceller and noise suppressor stay off, as
 * the software stages are off in the audio track's constraints: the stream carries the microphone
 * signal unprocessed.
 */
class AudioManager(private val application: Application) {
    fun createAdm(): AudioDeviceModule = JavaAudioDeviceModule.builder(application)
        .setUseHardwareAcousticEchoCanceler(false)
        .setUseHardwareNoiseSuppressor(false)
        .createAudioDeviceModule()
}
