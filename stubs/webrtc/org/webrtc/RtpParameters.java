/* Stand-in for org.webrtc.RtpParameters of the WebRTC Android SDK: a sender's encoding limits. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
    public enum DegradationPreference { MAINTAIN_RESOLUTION }

    /** One encoding of the sender; a null limit means none is set. */
    public static class Encoding {
        public Integer maxBitrateBps;
        public Integer minBitrateBps;
        public Integer maxFramerate;

        Encoding copy() {
            Encoding e = new Encoding();
            e.maxBitrateBps = maxBitrateBps;
            e.minBitrateBps = minBitrateBps;
            e.maxFramerate = maxFramerate;
            return e;
        }
    }

    public DegradationPreference degradationPreference;
    public final List<Encoding> encodings = new ArrayList<>();

    RtpParameters copy() {
        RtpParameters p = new RtpParameters();
        p.degradationPreference = degradationPreference;
        for (Encoding e : encodings) p.encodings.add(e.copy());
        return p;
    }
}
