package audio.device;

import runtime.NullCheck;

import android.app.Application;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Holds a WebRTC audio device module that uses the hardware echo canceler and noise suppressor.
 */
public final class AudioManagerWrapper {
	public static final AudioModuleCompanion Companion = new AudioModuleCompanion();
	public final JavaAudioDeviceModule audioDeviceModule;

	/**
	 * The module is built once per wrapper, with hardware echo cancelling and noise suppression
	 * both requested, and is kept for its lifetime.
	 */
	public AudioManagerWrapper(Application context) {
		JavaAudioDeviceModule module = JavaAudioDeviceModule.builder(context)
			.setUseHardwareAcousticEchoCanceler(true).setUseHardwareNoiseSuppressor(true)
			.createAudioDeviceModule();
		NullCheck.checkExpression("createAudioDeviceModule(...)", module);
		this.audioDeviceModule = module;
	}
}
