/*
 * Single shared kind constant NULL, built with ordinal 13.
 */
package serialization.schema;

import kinds.KindBase;

public final class NullKind extends KindBase {
	public static final NullKind NULL = new NullKind(13);

	public NullKind(int ordinal) {
		super(ordinal);
	}

}
