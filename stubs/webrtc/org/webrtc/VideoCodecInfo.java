/* Stand-in for org.webrtc.VideoCodecInfo of the WebRTC Android SDK: a codec name and its SDP fmtp parameters. */
package org.webrtc;

import java.util.Map;

public class VideoCodecInfo {
    public final String name;
    public final Map<String, String> params;

    public VideoCodecInfo(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }
}
