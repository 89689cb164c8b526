/*
 * Nine shared primitive kind constants of one class that extends PrimitiveKind.
 */
package serialization.schema;

public final class BuiltinPrimitiveKind extends PrimitiveKind {
	/**
	 * Every constant here passes the same ordinal, 13, to the superclass, so that value does not
	 * tell them apart; each is still a separate instance.
	 */
	public static final BuiltinPrimitiveKind BOOLEAN = new BuiltinPrimitiveKind(13);
	public static final BuiltinPrimitiveKind BYTE = new BuiltinPrimitiveKind(13);
	public static final BuiltinPrimitiveKind CHAR = new BuiltinPrimitiveKind(13);
	public static final BuiltinPrimitiveKind SHORT = new BuiltinPrimitiveKind(13);
	public static final BuiltinPrimitiveKind INT = new BuiltinPrimitiveKind(13);
	public static final BuiltinPrimitiveKind LONG = new BuiltinPrimitiveKind(13);
	public static final BuiltinPrimitiveKind FLOAT = new BuiltinPrimitiveKind(13);
	public static final BuiltinPrimitiveKind DOUBLE = new BuiltinPrimitiveKind(13);
	public static final BuiltinPrimitiveKind STRING = new BuiltinPrimitiveKind(13);

	public BuiltinPrimitiveKind(int ordinal) {
		super(ordinal);
	}

}
