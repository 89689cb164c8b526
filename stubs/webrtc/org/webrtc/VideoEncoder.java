/* Stand-in for org.webrtc.VideoEncoder of the WebRTC Android SDK: turns frames into encoded images. */
package org.webrtc;

public interface VideoEncoder {
    /** What the encoder is set up for; the stand-in's encoders read only the frame size. */
    class Settings {
        public final int width;
        public final int height;

        /**
         * The bitrate and frame rate are dropped, unlike the SDK, whose Settings keeps them.
         */
        public Settings(int width, int height, int startBitrate, int maxFramerate) {
            this.width = width;
            this.height = height;
        }
    }

    /** Which frame type the sender wants for the frame being encoded. */
    class EncodeInfo {
        public final EncodedImage.FrameType[] frameTypes;

        public EncodeInfo(EncodedImage.FrameType[] frameTypes) {
            this.frameTypes = frameTypes;
        }
    }

    /** Per-frame codec details; the stand-in's sender reads none. */
    class CodecSpecificInfo {
        public CodecSpecificInfo() {}
    }

    /** Bits per second for each layer; the stand-in's sender never hands one on. */
    class BitrateAllocation {
        private BitrateAllocation() {}
    }

    /** Whether the sender may scale frames down under load; OFF keeps them as captured. */
    class ScalingSettings {
        public static final ScalingSettings OFF = new ScalingSettings();

        private ScalingSettings() {}
    }

    interface Callback {
        void onEncodedFrame(EncodedImage frame, CodecSpecificInfo info);
    }

    VideoCodecStatus initEncode(Settings settings, Callback encodeCallback);

    VideoCodecStatus release();

    VideoCodecStatus encode(VideoFrame frame, EncodeInfo info);

    VideoCodecStatus setRateAllocation(BitrateAllocation allocation, int framerate);

    ScalingSettings getScalingSettings();

    String getImplementationName();
}
