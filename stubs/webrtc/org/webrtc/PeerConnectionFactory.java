/*
 * Stand-in for org.webrtc.PeerConnectionFactory of the WebRTC Android SDK, whose engine is native
 * code that cannot load on the JVM. Like the SDK it must be initialized once per process before a
 * factory is built. It makes sources, tracks and peer connections (see PeerConnection); its peer
 * connections use the encoder factory it was built with, and all of them one signaling thread.
 */
package org.webrtc;

import android.content.Context;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.webrtc.audio.AudioDeviceModule;

public class PeerConnectionFactory {
    public static class InitializationOptions {
        final Context applicationContext;

        private InitializationOptions(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        public static class Builder {
            private final Context applicationContext;

            private Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(applicationContext);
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
        private AudioDeviceModule audioDeviceModule;
        private VideoEncoderFactory encoderFactory;

        private Builder() {}

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            this.audioDeviceModule = audioDeviceModule;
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
    final AudioDeviceModule audioDeviceModule;
    /** Shared by every factory, as factories are made per connection and never disposed. */
    private static final ExecutorService SIGNALING_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "signaling_thread");
        t.setDaemon(true);
        return t;
    });

    private PeerConnectionFactory(Builder builder) {
        this.encoderFactory = builder.encoderFactory;
        this.audioDeviceModule = builder.audioDeviceModule;
    }

    /** [isScreencast] is false for cameras; the stand-in treats both kinds alike. */
    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(constraints);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id, source);
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config, PeerConnection.Observer observer) {
        return new PeerConnection(this, config, observer, SIGNALING_THREAD);
    }
}
