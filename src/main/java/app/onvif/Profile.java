/*
 * A media profile value made of a token, a pixel size, a frame rate and an encoding name. describe
 * turns these into a short readable label, and equals, hashCode and toString cover all five
 * fields.
 */
package app.onvif;

import app.ui.dispatch.StringFormat;
import intrinsics.Intrinsics;
import numeric.IntHashCombiner;

public final class Profile {
    public final String token;
    public final int width;
    public final int height;
    public final int fps;
    public final String encoding;

    /**
     * Only token is null-checked, so encoding may be null.
     */
    public Profile(String token, int width, int height, int fps, String encoding) {
        Intrinsics.checkNotNullParameter("token", token);
        this.token = token;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.encoding = encoding;
    }

    public final String describe() {
        String resolution;
        int w = this.width;
        // A zero or negative width or height gives the label "unknown". Example: width 0, height
        // 720, fps 0 and encoding "H264" describe as "H264 unknown".
        if (w <= 0 || this.height <= 0) {
            resolution = "unknown";
        } else {
            resolution = w + "×" + this.height;
        }
        String rate = "";
        int frameRate = this.fps;
        // A non-positive fps adds no rate text at all, so the label ends right after the
        // resolution.
        if (frameRate > 0) {
            rate = StringFormat.formatRate(frameRate, " @", "fps");
        }
        // encoding may be null and then prints as "null"; hashCode counts it as 0.
        return this.encoding + " " + resolution + rate;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Profile)) {
            return false;
        }
        Profile profile = (Profile) obj;
        // Profiles with the same token but a different size, rate or encoding are not equal.
        if (!Intrinsics.areEqual(this.token, profile.token)) {
            return false;
        }
        if (this.width != profile.width) {
            return false;
        }
        if (this.height != profile.height) {
            return false;
        }
        if (this.fps != profile.fps) {
            return false;
        }
        if (!Intrinsics.areEqual(this.encoding, profile.encoding)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return (this.encoding == null ? 0 : this.encoding.hashCode()) + IntHashCombiner.combine(this.fps, IntHashCombiner.combine(this.height, IntHashCombiner.combine(this.width, this.token.hashCode() * 31, 31), 31), 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Profile(token=");
        sb.append(this.token);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(", fps=");
        sb.append(this.fps);
        sb.append(", encoding=");
        return StringFormat.appendAndBuild(sb, this.encoding, ")");
    }
}
