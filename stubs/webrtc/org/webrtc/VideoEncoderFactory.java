/* Stand-in for org.webrtc.VideoEncoderFactory of the WebRTC Android SDK: the codecs offered and their encoders. */
package org.webrtc;

public interface VideoEncoderFactory {
    /** Null when the factory has no encoder for [info]. */
    VideoEncoder createEncoder(VideoCodecInfo info);

    VideoCodecInfo[] getSupportedCodecs();
}
