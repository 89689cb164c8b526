package serialization.schema;

import java.util.Iterator;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * Read-only iterator over a descriptor's elements in order; {@code elementsLeft} counts the elements left.
 */
public final class DescriptorIterator implements Iterator, KMappedMarker {
	public final int kind;
	public final SerialDescriptor descriptor;
	/**
	 * Starts at the element count and counts down, so the position is count minus elementsLeft. With 3
	 * elements, calls return positions 0, 1 and 2.
	 */
	public int elementsLeft;

	public DescriptorIterator(SerialDescriptor descriptor, int kind) {
		this.kind = kind;
		switch (kind) {
			case 1: {
				this.descriptor = descriptor;
				this.elementsLeft = descriptor.getElementsCount();
				break;
			}
			default: {
				this.descriptor = descriptor;
				this.elementsLeft = descriptor.getElementsCount();
				break;
			}
		}
	}

	@Override
	public final boolean hasNext() {
		switch (kind) {
			case 0: return this.elementsLeft > 0;
			default: return this.elementsLeft > 0;
		}
	}

	@Override
	public final Object next() {
		switch (kind) {
			// Kind 0 yields element descriptors; any other kind yields element names.
			case 0: {
				SerialDescriptor descriptor = this.descriptor;
				int left = this.elementsLeft;
				this.elementsLeft = left - 1;
				return descriptor.getElementDescriptor(descriptor.getElementsCount() - left);
			}
			default: {
				SerialDescriptor descriptor = this.descriptor;
				int left = this.elementsLeft;
				this.elementsLeft = left - 1;
				return descriptor.getElementName(descriptor.getElementsCount() - left);
			}
		}
	}

	@Override
	public final void remove() {
		switch (kind) {
			// Always throws, whatever the kind.
			case 0: throw new UnsupportedOperationException("Operation is not supported for read-only collection");
			default: throw new UnsupportedOperationException("Operation is not supported for read-only collection");
		}
	}

}
