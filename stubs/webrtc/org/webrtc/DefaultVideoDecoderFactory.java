/*
 * Stand-in for org.webrtc.DefaultVideoDecoderFactory of the WebRTC Android SDK. The stand-in
 * receives no remote video, so nothing is ever decoded; the factory only takes its place in the
 * peer connection factory's builder.
 */
package org.webrtc;

/**
 * Unlike the SDK's class, this implements no VideoDecoderFactory.
 */
public class DefaultVideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {}
}
