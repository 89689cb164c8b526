/*
 * Accumulates a descriptor's elements in four parallel lists, where one index refers to the same
 * element in the names, descriptors, annotations and optional flags. A name set enforces
 * uniqueness, and the descriptor-level annotations start empty and can be replaced.
 */
package serialization.schema;

import kotlin.collections.EmptyList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import elements.ElementDescriptor;
import runtime.NullCheck;

/**
 * Collects the elements of a descriptor under construction.
 */
public final class SerialDescriptorBuilder {
	public final String serialName;
	public List annotations;
	public final ArrayList elementNames;
	public final HashSet elementNameSet;
	public final ArrayList elementDescriptors;
	public final ArrayList elementAnnotations;
	public final ArrayList elementOptional;

	public SerialDescriptorBuilder(String serialName) {
		NullCheck.checkParameter("serialName", serialName);
		this.serialName = serialName;
		this.annotations = EmptyList.INSTANCE;
		this.elementNames = new ArrayList<>();
		this.elementNameSet = new HashSet<>();
		this.elementDescriptors = new ArrayList<>();
		this.elementAnnotations = new ArrayList<>();
		this.elementOptional = new ArrayList<>();
	}

	/**
	 * Registers a non-optional element without annotations; element names must be unique.
	 */
	public static void registerElement(SerialDescriptorBuilder builder, String name, ElementDescriptor descriptor) {
		// Throws NullPointerException at once when builder is null.
		builder.getClass();
		// HashSet.add returns false for a duplicate, so the check runs before any list is touched
		// and a rejected name leaves all four lists the same length.
		if (!builder.elementNameSet.add(name)) {
			String message = "Element with name '" + name + "' is already registered in " + builder.serialName;
			throw new IllegalArgumentException(message);
		}
		builder.elementNames.add(name);
		builder.elementDescriptors.add(descriptor);
		builder.elementAnnotations.add(EmptyList.INSTANCE);
		builder.elementOptional.add(false);
	}

}
