/*
 * Builds a lookup table from PeerConnectionState ordinals to the case numbers 1 to 5 for
 * CONNECTING through CLOSED, once, when the class loads. The table is sized from values(), so
 * every other state maps to 0.
 */
package app.webrtc.client;

import org.webrtc.PeerConnection;

public abstract class WebRtcStateMap {
    // Switch case per PeerConnectionState ordinal, 0 for states without a case
    public static final int[] CONNECTION_STATE_CASES;

    static {
        int[] cases = new int[PeerConnection.PeerConnectionState.values().length];
        // Each lookup is guarded separately, so a constant the loaded library lacks leaves its
        // slot at 0 instead of failing class initialisation.
        try {
            cases[PeerConnection.PeerConnectionState.CONNECTING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            cases[PeerConnection.PeerConnectionState.CONNECTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            cases[PeerConnection.PeerConnectionState.DISCONNECTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            cases[PeerConnection.PeerConnectionState.FAILED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            cases[PeerConnection.PeerConnectionState.CLOSED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        CONNECTION_STATE_CASES = cases;
    }
}
