/* Stand-in for org.webrtc.RtpTransceiver of the WebRTC Android SDK: one m-section, its mid, direction and sender. */
package org.webrtc;

public class RtpTransceiver {
    public enum RtpTransceiverDirection {
        SEND_RECV("sendrecv"), SEND_ONLY("sendonly"), RECV_ONLY("recvonly"), INACTIVE("inactive");

        final String sdp;

        RtpTransceiverDirection(String sdp) {
            this.sdp = sdp;
        }
    }

    private final MediaStreamTrack.MediaType mediaType;
    private final RtpSender sender;
    volatile String mid;
    volatile RtpTransceiverDirection direction = RtpTransceiverDirection.SEND_RECV;
    /** Once a track has been sent, the m-section is not reused for another track. */
    volatile boolean usedToSend;

    RtpTransceiver(MediaStreamTrack.MediaType mediaType, RtpSender sender) {
        this.mediaType = mediaType;
        this.sender = sender;
    }

    public String getMid() { return mid; }

    public MediaStreamTrack.MediaType getMediaType() { return mediaType; }

    public RtpTransceiverDirection getDirection() { return direction; }

    public RtpSender getSender() { return sender; }

    boolean sends() {
        return direction == RtpTransceiverDirection.SEND_RECV || direction == RtpTransceiverDirection.SEND_ONLY;
    }
}
