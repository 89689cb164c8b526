/* Stand-in for org.webrtc.VideoCodecStatus of the WebRTC Android SDK: an encoder call's result. */
package org.webrtc;

public enum VideoCodecStatus { OK, UNINITIALIZED }
