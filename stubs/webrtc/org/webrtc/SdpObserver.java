/* Stand-in for org.webrtc.SdpObserver of the WebRTC Android SDK: results of offer and description calls. */
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
