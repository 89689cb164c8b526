/*
 * An immutable pair of a stream URL and the profile token it belongs to. Two instances are equal
 * only when both fields match.
 */
package app.onvif;

import intrinsics.Intrinsics;

public final class StreamInfo {
    public final String profileToken;
    public final String url;


    /**
     * Arguments come in the order url, then token, and only the token is null-checked. hashCode
     * calls url.hashCode(), so url must be non-null wherever instances are hashed.
     */
    public StreamInfo(String url, String profileToken) {
        Intrinsics.checkNotNullParameter("profileToken", profileToken);
        this.url = url;
        this.profileToken = profileToken;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StreamInfo)) {
            return false;
        }
        StreamInfo streamInfo = (StreamInfo) obj;
        if (!Intrinsics.areEqual(this.url, streamInfo.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.profileToken, streamInfo.profileToken)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.profileToken.hashCode() + (this.url.hashCode() * 31);
    }

    public final String toString() {
        return "StreamInfo(url=" + this.url + ", profileToken=" + this.profileToken + ")";
    }
}
