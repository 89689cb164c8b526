/*
 * Stand-in for org.webrtc.DefaultVideoEncoderFactory of the WebRTC Android SDK: VP8, VP9, H264 and,
 * with an HEVC encoder in MediaCodecList, H265; its encoders hand on each frame's planes as they are.
 */
package org.webrtc;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    private final boolean enableH264HighProfile;

    /** [enableIntelVp8Encoder] names a vendor's hardware, which the stand-in has none of. */
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
        // The EGL context is ignored; the library uses it to encode from textures in hardware.
        this.enableH264HighProfile = enableH264HighProfile;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        List<VideoCodecInfo> codecs = new ArrayList<>();
        codecs.add(new VideoCodecInfo("VP8", new HashMap<>()));
        codecs.add(new VideoCodecInfo("VP9", new HashMap<>()));
        if (enableH264HighProfile) codecs.add(h264("640c1f"));
        codecs.add(h264("42e01f"));
        if (hasEncoder(MediaFormat.MIMETYPE_VIDEO_HEVC)) codecs.add(new VideoCodecInfo("H265", new HashMap<>()));
        return codecs.toArray(new VideoCodecInfo[0]);
    }

    @Override
    public VideoEncoder createEncoder(VideoCodecInfo info) {
        for (VideoCodecInfo codec : getSupportedCodecs()) {
            if (codec.name.equalsIgnoreCase(info.name)) return new PlanesEncoder(codec.name);
        }
        return null;
    }

    private static VideoCodecInfo h264(String profileLevelId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("level-asymmetry-allowed", "1");
        params.put("packetization-mode", "1");
        params.put("profile-level-id", profileLevelId);
        return new VideoCodecInfo("H264", params);
    }

    private static boolean hasEncoder(String mime) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) if (type.equalsIgnoreCase(mime)) return true;
        }
        return false;
    }

    /** Emits each frame's planes unchanged, as a key frame when the sender asks for one. */
    private static final class PlanesEncoder implements VideoEncoder {
        private final String codecName;
        private Callback callback;

        PlanesEncoder(String codecName) {
            this.codecName = codecName;
        }

        @Override
        public VideoCodecStatus initEncode(Settings settings, Callback encodeCallback) {
            callback = encodeCallback;
            return VideoCodecStatus.OK;
        }

        @Override
        public VideoCodecStatus release() {
            callback = null;
            return VideoCodecStatus.OK;
        }

        @Override
        public VideoCodecStatus encode(VideoFrame frame, EncodeInfo info) {
            // Nothing is compressed: the payload is the frame's raw I420 bytes, or empty for any
            // other buffer type, where the library's encoders compress to the negotiated codec.
            Callback cb = callback;
            if (cb == null) return VideoCodecStatus.UNINITIALIZED;
            VideoFrame.Buffer pixels = frame.getBuffer();
            ByteBuffer data = pixels instanceof JavaI420Buffer
                ? ((JavaI420Buffer) pixels).planes() : ByteBuffer.allocate(0);
            boolean key = info.frameTypes.length > 0 && info.frameTypes[0] == EncodedImage.FrameType.VideoFrameKey;
            EncodedImage image = EncodedImage.builder()
                .setBuffer(data, null)
                .setEncodedWidth(pixels.getWidth())
                .setEncodedHeight(pixels.getHeight())
                .setCaptureTimeNs(frame.getTimestampNs())
                .setFrameType(key ? EncodedImage.FrameType.VideoFrameKey : EncodedImage.FrameType.VideoFrameDelta)
                .createEncodedImage();
            cb.onEncodedFrame(image, new CodecSpecificInfo());
            return VideoCodecStatus.OK;
        }

        @Override
        public VideoCodecStatus setRateAllocation(BitrateAllocation allocation, int framerate) {
            // The target bitrate and frame rate are ignored; the library's encoders adjust their
            // output to them.
            return VideoCodecStatus.OK;
        }

        @Override
        public ScalingSettings getScalingSettings() { return ScalingSettings.OFF; }

        @Override
        public String getImplementationName() { return "planes-" + codecName; }
    }
}
