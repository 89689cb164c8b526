/*
 * Holds an immutable set of paragraph-level text settings: alignment, direction, line height,
 * indent, platform options, line-height style, line breaking, hyphenation and text motion. The
 * constructor rejects an invalid specified line height. merge overlays another style's set values
 * through ParagraphStyleUtil. equals, hashCode and toString cover every field, using each
 * setting's own equal and describe helpers for the packed int and long values.
 */
package compose.text;

import app.ui.dispatch.StringFormat;
import menu.MenuIds;
import internal.Intrinsics;
import style.HyphenModes;
import style.LineBreaks;
import style.LineHeightSpec;
import style.TextAligns;
import style.TextDirections;
import style.TextIndentSpec;
import style.TextMotionSpec;
import units.TextUnits;

public final class ParagraphStyle {
    public final int textAlign;
    public final int textDirection;
    /**
     * Packed TextUnits value; TextUnits.UNSPECIFIED is accepted and means no line height is set.
     */
    public final long lineHeight;
    public final TextIndentSpec textIndent;
    public final PlatformParagraphStyle platformStyle;
    public final LineHeightSpec lineHeightStyle;
    public final int lineBreak;
    public final int hyphens;
    public final TextMotionSpec textMotion;

    public ParagraphStyle(int textAlign, int textDirection, long lineHeight, TextIndentSpec textIndent, PlatformParagraphStyle platformStyle, LineHeightSpec lineHeightStyle, int lineBreak, int hyphens, TextMotionSpec textMotion) {
        this.textAlign = textAlign;
        this.textDirection = textDirection;
        this.lineHeight = lineHeight;
        this.textIndent = textIndent;
        this.platformStyle = platformStyle;
        this.lineHeightStyle = lineHeightStyle;
        this.lineBreak = lineBreak;
        this.hyphens = hyphens;
        this.textMotion = textMotion;
        // Only specified heights are checked. The test is !(value >= 0), so NaN fails as well as
        // negatives: -2 throws IllegalStateException, while 0 passes.
        if (!TextUnits.equal(lineHeight, TextUnits.UNSPECIFIED) && !(TextUnits.value(lineHeight) >= 0.0f)) {
            throw new IllegalStateException(("lineHeight can't be negative (" + TextUnits.value(lineHeight) + ')').toString());
        }
    }

    public final ParagraphStyle merge(ParagraphStyle paragraphStyle) {
        // A null overlay leaves this style unchanged and returns the same instance.
        if (paragraphStyle == null) {
            return this;
        }
        // Hands over every field of the other style. ParagraphStyleUtil keeps this style's value
        // wherever the other holds its unset marker, and returns this itself if nothing differs.
        return ParagraphStyleUtil.mergeParagraphStyle(this, paragraphStyle.textAlign, paragraphStyle.textDirection, paragraphStyle.lineHeight, paragraphStyle.textIndent, paragraphStyle.platformStyle, paragraphStyle.lineHeightStyle, paragraphStyle.lineBreak, paragraphStyle.hyphens, paragraphStyle.textMotion);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ParagraphStyle)) {
            return false;
        }
        ParagraphStyle paragraphStyle = (ParagraphStyle) obj;
        // Every field takes part in equality; lineBreak is compared with ==, and the packed fields
        // go through their own equal helpers.
        return TextAligns.equal(this.textAlign, paragraphStyle.textAlign) && TextDirections.equal(this.textDirection, paragraphStyle.textDirection) && TextUnits.equal(this.lineHeight, paragraphStyle.lineHeight) && Intrinsics.areEqual(this.textIndent, paragraphStyle.textIndent) && Intrinsics.areEqual(this.platformStyle, paragraphStyle.platformStyle) && Intrinsics.areEqual(this.lineHeightStyle, paragraphStyle.lineHeightStyle) && this.lineBreak == paragraphStyle.lineBreak && HyphenModes.equal(this.hyphens, paragraphStyle.hyphens) && Intrinsics.areEqual(this.textMotion, paragraphStyle.textMotion);
    }

    public final int hashCode() {
        // Builds the hash by repeatedly adding the next field and multiplying by 31. Each nullable
        // object field counts as 0 when absent, so a style with no indent or motion still hashes.
        int hash = Integer.hashCode(this.textAlign) * 31;
        int withDirection = MenuIds.hashInt(this.textDirection, hash, 31);
        int withLineHeight = StringFormat.hashLong(this.lineHeight, withDirection, 31);
        TextIndentSpec textIndent = this.textIndent;
        int withTextIndent = (withLineHeight + (textIndent != null ? textIndent.hashCode() : 0)) * 31;
        PlatformParagraphStyle platformParagraphStyle = this.platformStyle;
        int withPlatformStyle = (withTextIndent + (platformParagraphStyle != null ? platformParagraphStyle.hashCode() : 0)) * 31;
        LineHeightSpec lineHeightStyle = this.lineHeightStyle;
        int withLineHeightStyle = (withPlatformStyle + (lineHeightStyle != null ? lineHeightStyle.hashCode() : 0)) * 31;
        int withLineBreak = MenuIds.hashInt(this.lineBreak, withLineHeightStyle, 31);
        int withHyphens = MenuIds.hashInt(this.hyphens, withLineBreak, 31);
        TextMotionSpec textMotion = this.textMotion;
        return withHyphens + (textMotion != null ? textMotion.hashCode() : 0);
    }

    public final String toString() {
        // The describe helpers render the packed int and long settings as readable text instead of
        // raw numbers.
        return "ParagraphStyle(textAlign=" + TextAligns.describe(this.textAlign) + ", textDirection=" + TextDirections.describe(this.textDirection) + ", lineHeight=" + TextUnits.describe(this.lineHeight) + ", textIndent=" + this.textIndent + ", platformStyle=" + this.platformStyle + ", lineHeightStyle=" + this.lineHeightStyle + ", lineBreak=" + LineBreaks.describe(this.lineBreak) + ", hyphens=" + HyphenModes.describe(this.hyphens) + ", textMotion=" + this.textMotion + ")";
    }
}
