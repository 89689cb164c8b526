/* Stand-in for org.webrtc.RendererCommon of the WebRTC Android SDK: the renderer's callbacks. */
package org.webrtc;

public class RendererCommon {
    private RendererCommon() {}

    /** The app passes none, so no callback is declared. */
    public interface RendererEvents {}
}
