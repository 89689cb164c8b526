/*
 * A value type holding two counts, found and deleted, plus a list of errors. equals, hashCode and
 * toString all cover the three fields.
 */
package app.onvif;

import intrinsics.Intrinsics;
import numeric.IntHashCombiner;

import java.util.List;

public final class OsdDisableResult {
    public final int deleted;
    public final int found;
    public final List errors;

    /**
     * Parameters come in the order found, deleted, errors. errors is not null-checked, but
     * hashCode calls errors.hashCode(), so it must be non-null wherever instances are hashed.
     */
    public OsdDisableResult(int found, int deleted, List errors) {
        this.found = found;
        this.deleted = deleted;
        this.errors = errors;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OsdDisableResult)) {
            return false;
        }
        OsdDisableResult osdDisableResult = (OsdDisableResult) obj;
        // The two counts are compared first, and the errors lists only when both counts match.
        if (this.found != osdDisableResult.found) {
            return false;
        }
        if (this.deleted != osdDisableResult.deleted) {
            return false;
        }
        if (!Intrinsics.areEqual(this.errors, osdDisableResult.errors)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.errors.hashCode() + IntHashCombiner.combine(this.deleted, Integer.hashCode(this.found) * 31, 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("OsdDisableResult(found=");
        sb.append(this.found);
        sb.append(", deleted=");
        sb.append(this.deleted);
        sb.append(", errors=");
        sb.append(this.errors);
        sb.append(")");
        return sb.toString();
    }
}
