/*
 * Pairs a paragraph's intrinsic measurements with the character range it covers in the whole text.
 * It is a value type whose equality, hash and string form use all three fields.
 */
package compose.text;

import internal.Intrinsics;
import app.ui.dispatch.StringFormat;
import menu.MenuIds;
import platform.PlatformParagraphIntrinsics;

public final class ParagraphIntrinsicInfo {
    public final TextIntrinsics intrinsics;
    public final int startIndex;
    public final int endIndex;

    /**
     * Accepts the platform intrinsics type but stores it in a field typed TextIntrinsics, which
     * PlatformParagraphIntrinsics must be assignable to.
     */
    public ParagraphIntrinsicInfo(PlatformParagraphIntrinsics intrinsics, int startIndex, int endIndex) {
        this.intrinsics = intrinsics;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ParagraphIntrinsicInfo)) {
            return false;
        }
        ParagraphIntrinsicInfo paragraphIntrinsicInfo = (ParagraphIntrinsicInfo) obj;
        return Intrinsics.areEqual(this.intrinsics, paragraphIntrinsicInfo.intrinsics) && this.startIndex == paragraphIntrinsicInfo.startIndex && this.endIndex == paragraphIntrinsicInfo.endIndex;
    }

    public final int hashCode() {
        // The hash starts from intrinsics.hashCode(), so intrinsics must be non-null. endIndex is
        // added last without a further multiply by 31.
        return Integer.hashCode(this.endIndex) + MenuIds.hashInt(this.startIndex, this.intrinsics.hashCode() * 31, 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("ParagraphIntrinsicInfo(intrinsics=");
        sb.append(this.intrinsics);
        sb.append(", startIndex=");
        sb.append(this.startIndex);
        sb.append(", endIndex=");
        return StringFormat.endWithInt(sb, this.endIndex, ')');
    }
}
