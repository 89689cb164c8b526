/*
 * Stand-in for org.webrtc.RtpSender of the WebRTC Android SDK: once connected it runs its track's
 * frames through the negotiated codec's encoder and counts what comes out (its stats).
 */
package org.webrtc;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RtpSender {
    final String id;
    final MediaStreamTrack.MediaType mediaType;
    final List<String> streamIds;
    final long ssrc;
    private volatile MediaStreamTrack track;
    private RtpParameters parameters = new RtpParameters();
    private final VideoSink frameSink = this::onFrame;

    // Encoding state, guarded by this.
    private VideoEncoderFactory encoderFactory;
    private VideoCodecInfo codec;
    private VideoEncoder encoder;
    private boolean encoderReady;
    private int encoderWidth;
    private int encoderHeight;
    private boolean keyFrameWanted = true;

    // Figures for the stats, guarded by this.
    private long sourceFrames;
    private int sourceWidth;
    private int sourceHeight;
    private final ArrayDeque<Long> sourceTimes = new ArrayDeque<>();
    private long framesEncoded;
    private long keyFramesEncoded;
    private long bytesSent;
    private long totalEncodeTimeNs;
    private int frameWidth;
    private int frameHeight;
    private final ArrayDeque<Long> encodedTimes = new ArrayDeque<>();

    private final VideoEncoder.Callback encodedSink = (image, info) -> countEncoded(image);

    RtpSender(String id, MediaStreamTrack track, List<String> streamIds, long ssrc) {
        this.id = id;
        this.mediaType = track.mediaType();
        this.streamIds = streamIds;
        this.ssrc = ssrc;
        parameters.encodings.add(new RtpParameters.Encoding());
        attach(track);
    }

    public MediaStreamTrack track() { return track; }

    /** Swaps the track without renegotiation; [takeOwnership] makes the sender dispose the old one. */
    public boolean setTrack(MediaStreamTrack newTrack, boolean takeOwnership) {
        if (newTrack != null && newTrack.mediaType() != mediaType) return false;
        MediaStreamTrack old = track;
        if (old instanceof VideoTrack) ((VideoTrack) old).removeSink(frameSink);
        if (takeOwnership && old != null && old != newTrack) old.dispose();
        attach(newTrack);
        return true;
    }

    private void attach(MediaStreamTrack newTrack) {
        track = newTrack;
        if (newTrack instanceof VideoTrack) ((VideoTrack) newTrack).addSink(frameSink);
    }

    public synchronized RtpParameters getParameters() { return parameters.copy(); }

    public synchronized boolean setParameters(RtpParameters params) {
        if (params.encodings.size() != parameters.encodings.size()) return false;
        parameters = params.copy();
        return true;
    }

    /** Starts encoding with [codecInfo] (null stops it), making a new encoder when the codec changes. */
    synchronized void negotiated(VideoEncoderFactory factory, VideoCodecInfo codecInfo) {
        if (codecInfo != null && encoder != null && factory == encoderFactory && codecInfo.name.equals(codec.name)) return;
        stopEncoding();
        if (codecInfo == null || factory == null) return;
        encoderFactory = factory;
        codec = codecInfo;
        encoder = factory.createEncoder(codecInfo);
    }

    synchronized void stopEncoding() {
        if (encoder != null && encoderReady) encoder.release();
        encoder = null;
        codec = null;
        encoderReady = false;
        keyFrameWanted = true;
    }

    private synchronized void onFrame(VideoFrame frame) {
        int width = frame.getBuffer().getWidth();
        int height = frame.getBuffer().getHeight();
        long now = System.nanoTime();
        sourceFrames++;
        sourceWidth = width;
        sourceHeight = height;
        addTime(sourceTimes, now);
        if (encoder == null) return;
        if (!encoderReady || width != encoderWidth || height != encoderHeight) {
            encoder.initEncode(new VideoEncoder.Settings(width, height, 0, 0), encodedSink);
            encoderReady = true;
            encoderWidth = width;
            encoderHeight = height;
            keyFrameWanted = true;
        }
        EncodedImage.FrameType type = keyFrameWanted ? EncodedImage.FrameType.VideoFrameKey : EncodedImage.FrameType.VideoFrameDelta;
        keyFrameWanted = false;
        encoder.encode(frame, new VideoEncoder.EncodeInfo(new EncodedImage.FrameType[] {type}));
        totalEncodeTimeNs += System.nanoTime() - now;
    }

    /** Called from inside encode() on the same thread, so the lock is already held. */
    private synchronized void countEncoded(EncodedImage image) {
        framesEncoded++;
        if (image.frameType == EncodedImage.FrameType.VideoFrameKey) keyFramesEncoded++;
        bytesSent += image.buffer != null ? image.buffer.remaining() : 0;
        frameWidth = image.encodedWidth;
        frameHeight = image.encodedHeight;
        addTime(encodedTimes, System.nanoTime());
    }

    /** Keeps the times of the last second, so their count is the current rate. */
    private static void addTime(ArrayDeque<Long> times, long now) {
        times.addLast(now);
        while (!times.isEmpty() && now - times.peekFirst() > 1_000_000_000L) times.removeFirst();
    }

    private static double rate(ArrayDeque<Long> times) {
        long now = System.nanoTime();
        long n = 0;
        for (long t : times) if (now - t <= 1_000_000_000L) n++;
        return n;
    }

    /** The outbound-rtp and media-source stats of this sender. */
    synchronized void collectStats(Map<String, RTCStats> into) {
        String kind = mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO ? "video" : "audio";
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("kind", kind);
        out.put("bytesSent", BigInteger.valueOf(bytesSent));
        if (mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO) {
            out.put("framesEncoded", framesEncoded);
            out.put("framesSent", framesEncoded);
            out.put("keyFramesEncoded", keyFramesEncoded);
            out.put("totalEncodeTime", totalEncodeTimeNs / 1e9);
            if (framesEncoded > 0) {
                out.put("frameWidth", (long) frameWidth);
                out.put("frameHeight", (long) frameHeight);
                out.put("framesPerSecond", rate(encodedTimes));
            }
        }
        // These stats come only from this sender's own counters, not from a native stats collector
        // as in WebRTC.
        into.put("OT" + ssrc, new RTCStats("outbound-rtp", out));
        if (sourceFrames > 0) {
            Map<String, Object> src = new LinkedHashMap<>();
            src.put("kind", kind);
            src.put("width", (long) sourceWidth);
            src.put("height", (long) sourceHeight);
            src.put("framesPerSecond", rate(sourceTimes));
            into.put("SV" + id, new RTCStats("media-source", src));
        }
    }
}
