/*
 * Abstract KindBase subclass for structure kinds; it only passes the ordinal on.
 */
package serialization.schema;

import kinds.KindBase;

public abstract class StructureKind extends KindBase {
	public StructureKind(int ordinal) {
		super(ordinal);
	}

}
