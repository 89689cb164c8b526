package shapes;

import unit.Density;

/**
 * An interface that defines the size of the corner for a shape corner.
 */
public interface CornerSize {

	/**
	 * Resolves this CornerSize to a Px value by using an absolute size for a [Shape] to measure
	 * from.
	 *
	 * @param size An absolute size to measure from. The value of the parameter is a [Size]
	 *   represented as a long value contains two float fields, width and height.
	 * @param density The current density of the screen.
	 * @return a resolved corner size
	 */
	public abstract float toPx(long size, Density density);
}
