/*
 * A corner size given as a percentage of the shape's smaller side. The percentage is checked
 * against the range 0 to 100 when the object is built.
 */
package shapes;

import geometry.Size;
import unit.Density;

public final class PercentCornerSize implements CornerSize {

	public final float percent;

	@Override
	public final float toPx(long size, Density density) {
		// Measured from the smaller side. Example: 25 percent of an 80 x 200 size gives a 20 px
		// radius.
		return percent / 100.0F * Math.min(Size.getWidth(size), Size.getHeight(size));
	}


	/**
	 * The value is stored before the check, and the constructor throws for anything below 0 or
	 * above 100. NaN fails both comparisons, so it is not rejected.
	 */
	public PercentCornerSize(float percent) {
		this.percent = percent;
		if (percent < 0.0F || percent > 100.0F) {
			throw new IllegalArgumentException("The percent should be in the range of [0, 100]");
		}
	}

	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof PercentCornerSize))
			return false;
		PercentCornerSize percentCornerSize = (PercentCornerSize)other;
		// Float.compare treats NaN as equal to NaN, and 0.0 and -0.0 as different, which keeps
		// equals consistent with Float.hashCode.
		if (Float.compare(this.percent, percentCornerSize.percent) != 0) {
			return false;
		}
		return true;
	}

	public final int hashCode() {
		return Float.hashCode(this.percent);
	}

	public final String toString() {
		// Example: a percent of 50 prints as "CornerSize(size = 50.0%)".
		return "CornerSize(size = " + this.percent + "%)";
	}
}
