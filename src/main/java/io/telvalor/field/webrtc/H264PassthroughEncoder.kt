/*
 * Hands WebRTC pre-encoded H.264 data instead of encoding frames. A producer pushes NAL payloads
 * into a bounded concurrent queue via enqueueNal. Each encode() call drains that queue through the
 * callback stored by initEncode, taking only the timestamp from the passed frame. release drops
 * the callback and queue, so later encode calls emit nothing.
 */
package io.telvalor.field.webrtc

import android.util.Log

import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedQueue

import org.webrtc.EncodedImage
import org.webrtc.VideoCodecStatus
import org.webrtc.VideoEncoder
import org.webrtc.VideoFrame

class H264PassthroughEncoder : VideoEncoder {

    companion object {
        private const val TAG = "H264Passthrough"
    }

    data class NalFrame(
        val data: ByteArray,
        val isKeyFrame: Boolean,
        val captureTimeNs: Long,
        val width: Int,
        val height: Int
    )

    private val queue = ConcurrentLinkedQueue<NalFrame>()
    private var callback: VideoEncoder.Callback? = null
    private var encWidth = 0
    private var encHeight = 0
    private var frameCount = 0L
    private var encodeCallCount = 0L

    fun enqueueNal(frame: NalFrame) {
        // Drops the oldest entry once more than 30 wait. For example, with 31 queued, one is
        // polled and the new frame brings the count back to 31.
        if (queue.size > 30) queue.poll()
        queue.add(frame)
    }

    override fun initEncode(
        settings: VideoEncoder.Settings,
        callback: VideoEncoder.Callback
    ): VideoCodecStatus {
        this.callback = callback
        this.encWidth = settings.width
        this.encHeight = settings.height
        Log.w(TAG, "initEncode ${settings.width}x${settings.height}")
        return VideoCodecStatus.OK
    }

    override fun encode(
        frame: VideoFrame,
        encodeInfo: VideoEncoder.EncodeInfo
    ): VideoCodecStatus {
        // With no callback (before initEncode or after release), frames are skipped but OK is
        // still returned.
        val cb = callback ?: return VideoCodecStatus.OK

        // Loguje jen první 3 cally, pak každý 500.
        encodeCallCount++
        if (encodeCallCount <= 3 || encodeCallCount % 500 == 0L) {
            Log.d(TAG, "encode() call #$encodeCallCount queue=${queue.size}")
        }

        while (true) {
            // Drains the whole queue, so one encode call may emit zero or several images.
            val nal = queue.poll() ?: break

            // Copies into a direct buffer and flips it so the position is 0 and the limit is the
            // payload size.
            val buffer = ByteBuffer.allocateDirect(nal.data.size).apply {
                put(nal.data); flip()
            }

            val encodedImage = EncodedImage.builder()
                .setBuffer(buffer) { /* nothing to release */ }
                .setEncodedWidth(nal.width.takeIf { it > 0 } ?: encWidth)
                .setEncodedHeight(nal.height.takeIf { it > 0 } ?: encHeight)
                .setCaptureTimeNs(frame.timestampNs)
                .setFrameType(
                    if (nal.isKeyFrame) EncodedImage.FrameType.VideoFrameKey
                    else EncodedImage.FrameType.VideoFrameDelta
                )
                .setRotation(0)
                .createEncodedImage()

            val codecSpecificInfo = VideoEncoder.CodecSpecificInfo()
            cb.onEncodedFrame(encodedImage, codecSpecificInfo)
            encodedImage.release()

            frameCount++
            // Logcat noise: první 5 frames + každý 300. frame.
            if (frameCount <= 5 || frameCount % 300 == 0L) {
                Log.d(TAG, "onEncodedFrame #$frameCount: ${nal.data.size}B " +
                    "key=${nal.isKeyFrame} ${nal.width}x${nal.height}")
            }
        }

        return VideoCodecStatus.OK
    }

    override fun setRateAllocation(
        allocation: VideoEncoder.BitrateAllocation, frameRate: Int
    ): VideoCodecStatus = VideoCodecStatus.OK

    override fun getScalingSettings(): VideoEncoder.ScalingSettings =
        VideoEncoder.ScalingSettings.OFF

    override fun getImplementationName(): String = "H264Passthrough"

    override fun release(): VideoCodecStatus {
        callback = null
        queue.clear()
        Log.d(TAG, "release (total frames=$frameCount)")
        return VideoCodecStatus.OK
    }
}
