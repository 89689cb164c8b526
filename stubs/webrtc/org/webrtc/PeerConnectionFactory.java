/*
 * Stand-in for org.webrtc.PeerConnectionFactory of the WebRTC Android SDK: makes sources, tracks
 * and peer connections, once initialize has been called.
 */
package org.webrtc;

import android.content.Context;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.webrtc.audio.AudioDeviceModule;

public class PeerConnectionFactory {
    /** The stand-in loads no native library, so the options carry nothing. */
    public static class InitializationOptions {
        private InitializationOptions() {}

        public static Builder builder(Context applicationContext) {
            // The context is ignored here, unlike the SDK, whose builder keeps it for loading its
            // native library.
            return new Builder();
        }

        public static class Builder {
            private Builder() {}

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    private static volatile InitializationOptions initialization;

    public static void initialize(InitializationOptions options) {
        initialization = options;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private VideoEncoderFactory encoderFactory;

        private Builder() {}

        /** No audio is recorded or played, so the module is not kept. */
        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory encoderFactory) {
            this.encoderFactory = encoderFactory;
            return this;
        }

        /** Nothing is received, so the decoder factory is not kept. */
        public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory decoderFactory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (initialization == null) {
                throw new IllegalStateException(
                    "PeerConnectionFactory.initialize must be called before a PeerConnectionFactory is created");
            }
            return new PeerConnectionFactory(this);
        }
    }

    final VideoEncoderFactory encoderFactory;
    /** Shared by every factory, as factories are made per connection. */
    private static final ExecutorService SIGNALING_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "signaling_thread");
        t.setDaemon(true);
        return t;
    });

    private PeerConnectionFactory(Builder builder) {
        this.encoderFactory = builder.encoderFactory;
    }

    /** [isScreencast] is false for cameras; the stand-in treats both kinds alike. */
    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        // The source is ignored, unlike the SDK, whose audio track is bound to the source it is
        // given.
        return new AudioTrack(id);
    }

    /** The stand-in's threads are shared by every factory, so there is nothing to free. */
    public void dispose() {}

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config, PeerConnection.Observer observer) {
        return new PeerConnection(this, config, observer, SIGNALING_THREAD);
    }
}
