/*
 * Two shared collection kinds, LIST and MAP, both built with the same ordinal 13.
 */
package serialization.schema;

import kinds.KindBase;

public final class CollectionKind extends KindBase {
	public static final CollectionKind LIST = new CollectionKind(13);
	public static final CollectionKind MAP = new CollectionKind(13);

	public CollectionKind(int ordinal) {
		super(ordinal);
	}

}
