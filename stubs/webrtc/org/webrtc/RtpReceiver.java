/*
 * Stand-in for org.webrtc.RtpReceiver of the WebRTC Android SDK. The stand-in receives no remote
 * media, so none is ever made; the type exists for the observer's signatures.
 */
package org.webrtc;

public final class RtpReceiver {
    private RtpReceiver() {}
}
