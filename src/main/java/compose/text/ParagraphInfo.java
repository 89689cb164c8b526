/*
 * Records where one paragraph sits inside a larger multi-paragraph text: its character span from
 * startIndex to endIndex, its span of lines, and its vertical top and bottom. toGlobal and
 * toLocalIndex convert between positions inside the paragraph and positions in the whole text by
 * adding or subtracting startIndex. equals, hashCode and toString treat it as a value over all
 * seven fields.
 */
package compose.text;

import app.ui.dispatch.StringFormat;
import support.CoroutineUtils;
import internal.Intrinsics;
import app.stream.StreamUtils;
import menu.MenuIds;

public final class ParagraphInfo {
    public final TextParagraph paragraph;
    public final int startIndex;
    public final int endIndex;
    public final int startLineIndex;
    public final int endLineIndex;
    public final float top;
    public final float bottom;

    public ParagraphInfo(TextParagraph paragraph, int startIndex, int endIndex, int startLineIndex, int endLineIndex, float top, float bottom) {
        this.paragraph = paragraph;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.startLineIndex = startLineIndex;
        this.endLineIndex = endLineIndex;
        this.top = top;
        this.bottom = bottom;
    }

    /** Shifts a packed paragraph-local range by the paragraph's start index. */
    public final long toGlobal(long range, boolean keepZero) {
        // With keepZero set, a range equal to TextRanges.ZERO is handed back unshifted instead of
        // being moved by the paragraph offset.
        if (keepZero) {
            long zero = TextRanges.ZERO;
            if (TextRanges.equal(range, zero)) {
                return zero;
            }
        }
        // The start is read from the high 32 bits and the end from the low 32 bits, and both get
        // the same offset. For example, local range 2..5 in a paragraph starting at 10 becomes
        // 12..15.
        int rangeStart = (int) (range >> 32);
        int offset = this.startIndex;
        return CoroutineUtils.packRange(rangeStart + offset, ((int) (range & 4294967295L)) + offset);
    }

    public final int toLocalIndex(int globalIndex) {
        int start = this.startIndex;
        // The index is passed through coerceIn with the paragraph's bounds before start is
        // subtracted. For example, with start 10 a global index of 13 gives local index 3.
        return StreamUtils.coerceIn(globalIndex, start, this.endIndex) - start;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ParagraphInfo)) {
            return false;
        }
        ParagraphInfo paragraphInfo = (ParagraphInfo) obj;
        return Intrinsics.areEqual(this.paragraph, paragraphInfo.paragraph) && this.startIndex == paragraphInfo.startIndex && this.endIndex == paragraphInfo.endIndex && this.startLineIndex == paragraphInfo.startLineIndex && this.endLineIndex == paragraphInfo.endLineIndex && Float.compare(this.top, paragraphInfo.top) == 0 && Float.compare(this.bottom, paragraphInfo.bottom) == 0;
    }

    public final int hashCode() {
        // Each field is folded in with a factor of 31, starting from paragraph.hashCode(), so
        // paragraph must be non-null here.
        return Float.hashCode(this.bottom) + StringFormat.hashFloat(this.top, MenuIds.hashInt(this.endLineIndex, MenuIds.hashInt(this.startLineIndex, MenuIds.hashInt(this.endIndex, MenuIds.hashInt(this.startIndex, this.paragraph.hashCode() * 31, 31), 31), 31), 31), 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("ParagraphInfo(paragraph=");
        sb.append(this.paragraph);
        sb.append(", startIndex=");
        sb.append(this.startIndex);
        sb.append(", endIndex=");
        sb.append(this.endIndex);
        sb.append(", startLineIndex=");
        sb.append(this.startLineIndex);
        sb.append(", endLineIndex=");
        sb.append(this.endLineIndex);
        sb.append(", top=");
        sb.append(this.top);
        sb.append(", bottom=");
        return StringFormat.endWithFloat(sb, this.bottom, ')');
    }
}
