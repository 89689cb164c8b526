/*
 * Holds paragraph-style defaults and the merge routine behind ParagraphStyle.merge.
 * mergeParagraphStyle takes a base style and each field of an overlay. It treats Integer.MIN_VALUE
 * for align, direction and hyphens, 0 for line break, an unspecified line height, or null for the
 * object fields as "not set", and fills those fields from the base.
 */
package compose.text;

import app.stream.StreamUtils;
import internal.Intrinsics;
import style.HyphenModes;
import style.LineHeightSpec;
import style.TextAligns;
import style.TextDirections;
import style.TextIndentSpec;
import style.TextMotionSpec;
import units.TextUnits;

public abstract class ParagraphStyleUtil {
    /**
     * Default values: alignment 0 and an UNSPECIFIED line height. Neither is read by the merge
     * below.
     */
    public static final int defaultTextAlign;
    public static final long defaultLineHeight;

    static {
        defaultTextAlign = 0;
        defaultLineHeight = TextUnits.UNSPECIFIED;
    }

    public static final ParagraphStyle mergeParagraphStyle(ParagraphStyle base, int otherTextAlign, int otherTextDirection, long otherLineHeight, TextIndentSpec otherTextIndent, PlatformParagraphStyle otherPlatformStyle, LineHeightSpec otherLineHeightStyle, int otherLineBreak, int otherHyphens, TextMotionSpec otherTextMotion) {
        PlatformParagraphStyle platformParagraphStyle = otherPlatformStyle;
        PlatformParagraphStyle basePlatformStyle = base.platformStyle;
        // Builds a new style only when some given value differs from the base one
        if ((!TextAligns.equal(otherTextAlign, Integer.MIN_VALUE) && !TextAligns.equal(otherTextAlign, base.textAlign)) || (!StreamUtils.isUnspecified(otherLineHeight) && !TextUnits.equal(otherLineHeight, base.lineHeight)) || (otherTextIndent != null && !Intrinsics.areEqual(otherTextIndent, base.textIndent)) || (!TextDirections.equal(otherTextDirection, Integer.MIN_VALUE) && !TextDirections.equal(otherTextDirection, base.textDirection)) || (platformParagraphStyle != null && !Intrinsics.areEqual(platformParagraphStyle, base.platformStyle)) || (otherLineHeightStyle != null && !Intrinsics.areEqual(otherLineHeightStyle, base.lineHeightStyle)) || (otherLineBreak != 0 && otherLineBreak != base.lineBreak) || (!HyphenModes.equal(otherHyphens, Integer.MIN_VALUE) && !HyphenModes.equal(otherHyphens, base.hyphens)) || (otherTextMotion != null && !Intrinsics.areEqual(otherTextMotion, base.textMotion))) {
            // Each merged field takes the overlay value when it is set and the base value
            // otherwise. For example, base textAlign 3 with otherTextAlign MIN_VALUE keeps 3,
            // while otherTextAlign 5 gives 5.
            long lineHeight = StreamUtils.isUnspecified(otherLineHeight) ? base.lineHeight : otherLineHeight;
            TextIndentSpec mergedTextIndent = otherTextIndent == null ? base.textIndent : otherTextIndent;
            int mergedTextAlign = TextAligns.equal(otherTextAlign, Integer.MIN_VALUE) ? base.textAlign : otherTextAlign;
            int mergedTextDirection = TextDirections.equal(otherTextDirection, Integer.MIN_VALUE) ? base.textDirection : otherTextDirection;
            // Falls back to the base only when the overlay's platform style is null. A non-null
            // one replaces the base's platform style as a whole rather than field by field.
            if (basePlatformStyle != null && platformParagraphStyle == null) {
                platformParagraphStyle = basePlatformStyle;
            }
            LineHeightSpec mergedLineHeightStyle = otherLineHeightStyle == null ? base.lineHeightStyle : otherLineHeightStyle;
            int mergedLineBreak = otherLineBreak == 0 ? base.lineBreak : otherLineBreak;
            int mergedHyphens = HyphenModes.equal(otherHyphens, Integer.MIN_VALUE) ? base.hyphens : otherHyphens;
            TextMotionSpec mergedTextMotion = otherTextMotion == null ? base.textMotion : otherTextMotion;
            // The merged style passes through the ParagraphStyle constructor, so its line height
            // is validated again.
            return new ParagraphStyle(mergedTextAlign, mergedTextDirection, lineHeight, mergedTextIndent, platformParagraphStyle, mergedLineHeightStyle, mergedLineBreak, mergedHyphens, mergedTextMotion);
        }
        // Returning base itself means an overlay that is all unset, or only repeats base values,
        // yields the same instance.
        return base;
    }
}
