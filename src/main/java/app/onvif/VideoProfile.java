/*
 * Immutable value of a profile token with its width and height, whose equality, hashing and text
 * form all use those three fields.
 */
package app.onvif;

public final class VideoProfile {
    public final int height;
    public final String token;
    public final int width;

    public VideoProfile(String token, int width, int height) {
        S2.j_2.e("token", token);
        this.token = token;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoProfile)) {
            return false;
        }
        VideoProfile profile = (VideoProfile) obj;
        // Profiles are equal only when token, width and height all match; e.g. main at 1920x1080
        // differs from main at 1280x720.
        return S2.j_2.a(this.token, profile.token) && this.width == profile.width && this.height == profile.height;
    }

    @Override
    public final int hashCode() {
        // The hash is built from the same three fields that equals compares.
        return Integer.hashCode(this.height) + l.j_2.a(this.width, this.token.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        return "P(token=" + this.token + ", width=" + this.width + ", height=" + this.height + ")";
    }
}
