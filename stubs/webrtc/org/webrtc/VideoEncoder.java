/* Stand-in for org.webrtc.VideoEncoder of the WebRTC Android SDK: turns frames into encoded images. */
package org.webrtc;

public interface VideoEncoder {
    /** What the encoder is set up for: the frame size, start bitrate (kbps) and frame-rate cap. */
    class Settings {
        public final int width;
        public final int height;
        public final int startBitrate;
        public final int maxFramerate;

        public Settings(int width, int height, int startBitrate, int maxFramerate) {
            this.width = width;
            this.height = height;
            this.startBitrate = startBitrate;
            this.maxFramerate = maxFramerate;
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

    /** Bits per second for each spatial and temporal layer. */
    class BitrateAllocation {
        public final int[][] bitratesBbs;

        public BitrateAllocation(int[][] bitratesBbs) {
            this.bitratesBbs = bitratesBbs;
        }
    }

    /** Whether the sender may scale frames down under load; OFF keeps them as captured. */
    class ScalingSettings {
        public static final ScalingSettings OFF = new ScalingSettings(false);

        public final boolean on;

        private ScalingSettings(boolean on) {
            this.on = on;
        }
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
