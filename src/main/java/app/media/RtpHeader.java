/*
 * Reads the fixed twelve-byte RTP header fields from a packet buffer into a mutable holder, or
 * returns null when the version is not 2.
 */
package app.media;

public final class RtpHeader {
    public int marker;
    public int payloadType;
    public int sequenceNumber;
    public long timestamp;
    public int payloadSize;

    public static RtpHeader parse(byte[] data, int length) {
        RtpHeader rtpHeader = new RtpHeader();
        // Only RTP version 2 is accepted.
        if ((data[0] & 255) >> 6 != 2) {
            return null;
        }
        rtpHeader.marker = (data[1] & 128) >> 7;
        rtpHeader.payloadType = data[1] & Byte.MAX_VALUE;
        rtpHeader.sequenceNumber = ((data[3] & 255) + ((data[2] & 255) << 8));
        // The int sum turns negative when byte 4 is 128 or more, and the mask restores the
        // unsigned value. For example, bytes 80 00 00 01 hex give 2147483649.
        rtpHeader.timestamp = ((data[7] & 255) + ((data[6] & 255) << 8) + ((data[5] & 255) << 16) + ((data[4] & 255) << 24)) & 4294967295L;
        // A length under 12 gives a negative size.
        rtpHeader.payloadSize = length - 12;
        return rtpHeader;
    }
}
