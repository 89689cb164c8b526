/*
 * Abstract KindBase subclass that only forwards its ordinal to KindBase.
 */
package serialization.schema;

import kinds.KindBase;

public abstract class PrimitiveKind extends KindBase {
	public PrimitiveKind(int ordinal) {
		super(ordinal);
	}

}
