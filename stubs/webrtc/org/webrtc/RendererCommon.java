/* Stand-in for org.webrtc.RendererCommon of the WebRTC Android SDK: the renderer's callbacks. */
package org.webrtc;

public class RendererCommon {
    private RendererCommon() {}

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
