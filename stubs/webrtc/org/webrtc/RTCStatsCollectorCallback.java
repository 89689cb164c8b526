/* Stand-in for org.webrtc.RTCStatsCollectorCallback of the WebRTC Android SDK: receives a stats report. */
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
