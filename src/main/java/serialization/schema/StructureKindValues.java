/*
 * Four shared structure kinds, CLASS, OBJECT, SEALED and POLYMORPHIC, all built with the same
 * ordinal 13, so the ordinal does not distinguish them.
 */
package serialization.schema;

public final class StructureKindValues extends StructureKind {
	public static final StructureKindValues CLASS = new StructureKindValues(13);
	public static final StructureKindValues OBJECT = new StructureKindValues(13);
	public static final StructureKindValues SEALED = new StructureKindValues(13);
	public static final StructureKindValues POLYMORPHIC = new StructureKindValues(13);

	public StructureKindValues(int ordinal) {
		super(ordinal);
	}

}
