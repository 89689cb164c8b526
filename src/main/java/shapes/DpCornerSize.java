/*
 * A corner size fixed in dp. toPx ignores the shape size and converts the stored dp value with the
 * screen density, so the corner stays the same whatever the shape's dimensions.
 */
package shapes;

import unit.Density;
import unit.DpUtils;

public final class DpCornerSize implements CornerSize {

	public final float size;

	@Override
	public final float toPx(long size, Density density) {
		return density.toPx(this.size);
	}


	public DpCornerSize(float size) {
		this.size = size;
	}

	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		} else {
			if (!(other instanceof DpCornerSize)) {
				return false;
			} else {
				DpCornerSize otherSize = (DpCornerSize)other;
				if (!DpUtils.isEqual(this.size, otherSize.size)) {
					return false;
				}

				return true;
			}
		}
	}

	public final int hashCode() {
		return Float.hashCode(this.size);
	}

	public final String toString() {
		// Example: a size of 4 prints as "CornerSize(size = 4.0.dp)".
		return "CornerSize(size = " + this.size + ".dp)";
	}
}
