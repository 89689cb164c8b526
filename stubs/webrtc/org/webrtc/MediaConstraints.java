/* Stand-in for org.webrtc.MediaConstraints of the WebRTC Android SDK: key/value options of a call. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() { return key; }

        public String getValue() { return value; }
    }

    /**
     * The SDK class also has an optional list.
     */
    public final List<KeyValuePair> mandatory = new ArrayList<>();

    /** The value of the last mandatory pair named [key], or null. */
    String find(String key) {
        String found = null;
        for (KeyValuePair p : mandatory) if (p.getKey().equals(key)) found = p.getValue();
        return found;
    }
}
