/*
 * Pairs an image vector with configuration flags as a value key. equals compares both fields, and
 * hashCode takes the vector's hash times 31 plus the flags, so hashes 2 and 5 give 67.
 */
package app.theme.cache;

import app.ui.dispatch.StringFormat;

import S2.j_2;

import h0.f_2;

public final class ImageVectorEntry {
    public final f_2 imageVector;
    public final int configFlags;

    public ImageVectorEntry(f_2 imageVector, int configFlags) {
        this.imageVector = imageVector;
        this.configFlags = configFlags;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ImageVectorEntry)) return false;
        ImageVectorEntry other = (ImageVectorEntry) obj;
        return j_2.a(this.imageVector, other.imageVector)
            && this.configFlags == other.configFlags;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.configFlags) + (this.imageVector.hashCode() * 31);
    }

    @Override
    public final String toString() {
        // The printed form labels the flags configFlags and ends with ')'.
        StringBuilder sb = new StringBuilder("ImageVectorEntry(imageVector=");
        sb.append(this.imageVector);
        sb.append(", configFlags=");
        return StringFormat.appendValue(sb, this.configFlags, ')');
    }
}
