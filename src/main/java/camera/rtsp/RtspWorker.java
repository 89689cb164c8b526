/*
 * Runnable for the RTSP capturer's background work, with the job picked by mode. Mode 0 parses the
 * capturer's URL, opens a TCP socket, and runs an RtspSession that asks for the video and
 * application streams but not audio. Its listener is bound to the capturer, and the socket is
 * closed whenever the session ends. Any other mode loops over the capturer's decoder output: it
 * renders each buffer and resizes the SurfaceTexture when the output format changes. It keeps
 * going until the capturer is disposed, its current stop flag is set, or the decoder is gone.
 */
package camera.rtsp;

import app.ui.dispatch.StringFormat;

import text.StringOps;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;

import tuples.Size;

import listeners.RtspListener;

import rtspclient.RtspClient;
import rtspclient.RtspSession;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.SurfaceTextureHelper;

public final class RtspWorker implements Runnable {
    public final int mode;
    public final RtspNativeCapturer capturer;

    public RtspWorker(RtspNativeCapturer rtspNativeCapturer, int mode) {
        this.mode = mode;
        this.capturer = rtspNativeCapturer;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        RtspNativeCapturer rtspNativeCapturer = this.capturer;
        // Mode 0 runs the RTSP session; any other mode drains the decoder output
        switch (mode) {
            case 0:
                // This session's stop flag, taken before the connect, as a later startCapture
                // gives the capturer a fresh one.
                AtomicBoolean stopRequested = rtspNativeCapturer.stopRequested;
                Uri uri = Uri.parse(rtspNativeCapturer.url);
                String host = uri.getHost();
                // A URL that parses without a host, such as one without "//", is reported and ends
                // the run before any socket is opened.
                if (host == null) {
                    rtspNativeCapturer.reportError("invalid URL: no host");
                    return;
                }
                int port = uri.getPort();
                if (port <= 0) {
                    port = 554;
                }
                String userInfo = uri.getUserInfo();
                String querySuffix = "";
                String password = "";
                String username = "";
                // Credentials are read in "user:pass" form; user info without a colon is a user name
                // with an empty password, as the source writes it when no password is set.
                if (userInfo != null && StringOps.contains(userInfo, ":", false)) {
                    // Uri.getUserInfo() returns the decoded form, so the percent-encoding added by
                    // RtspCameraSource is undone here. The value contains ":", so the split yields
                    // at least two parts and get(1) exists.
                    List credentials = StringOps.split(userInfo, new String[]{":"}, 2, 2);
                    username = (String) credentials.get(0);
                    password = (String) credentials.get(1);
                } else if (userInfo != null) {
                    username = userInfo;
                }
                String scheme = uri.getScheme();
                String path = uri.getPath();
                if (path == null) {
                    path = "";
                }
                String query = uri.getQuery();
                if (query != null) {
                    String queryPart = "?".concat(query);
                    if (queryPart != null) {
                        querySuffix = queryPart;
                    }
                }
                String requestUrl = StringFormat.buildUrl(new StringBuilder().append(scheme).append("://").append(host).append(":").append(port), path, querySuffix);
                Socket socket;
                try {
                    socket = new Socket();
                    // The connect gives up after 10 seconds. The read timeout set below then makes
                    // a blocked read throw after 10 seconds of silence instead of waiting forever.
                    socket.connect(new InetSocketAddress(host, port), 10000);
                    // With linger off, the timeout value is ignored and close() returns without
                    // waiting for unsent data.
                    socket.setSoLinger(false, 1);
                    socket.setSoTimeout(10000);
                } catch (Exception e) {
                    rtspNativeCapturer.reportError("socket: " + e.getMessage());
                    return;
                }
                RtspListener listener = new RtspListener(rtspNativeCapturer);
                // The session's stop flag lets stopCapture() end the session loop from another
                // thread.
                RtspClient rtspClient = new RtspClient(socket, requestUrl, stopRequested, listener);
                rtspClient.requestVideo = true;
                rtspClient.requestAudio = false;
                rtspClient.requestApplication = true;
                // Credentials are passed only when a user name is present. An empty user name
                // leaves the client's own defaults in place.
                if (username.length() > 0) {
                    rtspClient.username = username;
                    rtspClient.password = password;
                }
                RtspSession rtspSession = new RtspSession(rtspClient);
                try {
                    // This call blocks the worker thread for the whole session. A throw is only
                    // logged and is not sent to the error callback, and the finally block closes
                    // the socket on every exit.
                    rtspSession.execute();
                } catch (Exception e) {
                    Log.w("RtspNativeCapturer", "RTSP execute threw: " + e.getMessage());
                } finally {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
                return;
            default:
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // The loop checks the capturer's current stop flag on every pass, not a copy taken
                // at the start.
                while (!rtspNativeCapturer.disposed && !rtspNativeCapturer.stopRequested.get()) {
                    MediaCodec mediaCodec = rtspNativeCapturer.decoder;
                    if (mediaCodec == null) {
                        break;
                    }
                    int bufferIndex;
                    try {
                        // The timeout is in microseconds, so each wait is 50 ms. Any exception,
                        // such as the decoder being released from another thread, ends the drain.
                        bufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 50000L);
                    } catch (Exception e) {
                        return;
                    }
                    if (bufferIndex >= 0) {
                        if (!rtspNativeCapturer.firstFrameDecoded) {
                            rtspNativeCapturer.firstFrameDecoded = true;
                            Log.d("RtspNativeCapturer", "First frame decoded");
                        }
                        try {
                            // Passing true renders the buffer to the decoder's output surface. A
                            // failed release is skipped and the loop goes on.
                            mediaCodec.releaseOutputBuffer(bufferIndex, true);
                            continue;
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    // Other negative results, such as no buffer ready within 50 ms, fall through
                    // and the loop tries again.
                    if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat outputFormat = mediaCodec.getOutputFormat();
                        Log.d("RtspNativeCapturer", "Codec output format: " + outputFormat);
                        int nativeWidth = outputFormat.getInteger("width");
                        int nativeHeight = outputFormat.getInteger("height");
                        if (nativeWidth > 0 && nativeHeight > 0) {
                            // Scales down to the target width, keeping the aspect ratio and even dimensions
                            Number targetWidth = rtspNativeCapturer.targetWidth;
                            Size effectiveSize;
                            sizing: {
                                if (targetWidth != null) {
                                    int requestedWidth = targetWidth.intValue();
                                    // A target below 1 or not below the native width is dropped,
                                    // so the native size is kept; with native width 1920, both 0
                                    // and 1920 give the native size.
                                    if (1 > requestedWidth || requestedWidth >= nativeWidth) {
                                        targetWidth = null;
                                    }
                                    if (targetWidth != null) {
                                        int limitWidth = targetWidth.intValue();
                                        if (nativeWidth <= limitWidth) {
                                            effectiveSize = new Size(Integer.valueOf(nativeWidth), Integer.valueOf(nativeHeight));
                                            break sizing;
                                        }
                                        // The width and height are scaled by the same factor.
                                        // Example: native 2000×1125 with target 1000 gives scale
                                        // 0.5, which becomes 1000×562 after truncation.
                                        double sourceWidth = nativeWidth;
                                        double scale = limitWidth / sourceWidth;
                                        int scaledWidth = (int) (sourceWidth * scale);
                                        // Each side is at least 2. Target 1 on native 1920×1080
                                        // truncates both sides to below 2, so they are raised to
                                        // give 2×2.
                                        if (scaledWidth < 2) {
                                            scaledWidth = 2;
                                        }
                                        // Clearing the low bit rounds an odd size down to even, so
                                        // 999 becomes 998.
                                        int evenWidth = scaledWidth - (scaledWidth & 1);
                                        int scaledHeight = (int) (nativeHeight * scale);
                                        int clampedHeight = 2;
                                        if (scaledHeight >= 2) {
                                            clampedHeight = scaledHeight;
                                        }
                                        int evenHeight = clampedHeight - (clampedHeight & 1);
                                        effectiveSize = new Size(Integer.valueOf(evenWidth), Integer.valueOf(evenHeight));
                                        break sizing;
                                    }
                                }
                                effectiveSize = new Size(Integer.valueOf(nativeWidth), Integer.valueOf(nativeHeight));
                            }
                            int width = ((Number) effectiveSize.width).intValue();
                            int height = ((Number) effectiveSize.height).intValue();
                            SurfaceTextureHelper surfaceTextureHelper = rtspNativeCapturer.surfaceTextureHelper;
                            if (surfaceTextureHelper != null) {
                                SurfaceTexture surfaceTexture = surfaceTextureHelper.getSurfaceTexture();
                                if (surfaceTexture != null) {
                                    // The texture's buffer size sets the dimensions frames take
                                    // when written into it; setTextureSize() then gives the helper
                                    // the same dimensions.
                                    surfaceTexture.setDefaultBufferSize(width, height);
                                }
                            }
                            SurfaceTextureHelper textureHelper = rtspNativeCapturer.surfaceTextureHelper;
                            if (textureHelper != null) {
                                textureHelper.setTextureSize(width, height);
                            }
                            Log.d("RtspNativeCapturer", "SurfaceTexture buffer sized " + width + "x" + height + " (native " + nativeWidth + "x" + nativeHeight + ")");
                        }
                    }
                }
                return;
        }
    }
}
