/*
 * Bundles unrelated callbacks behind one Function1, and invoke casts its argument and the captured
 * object to the types the chosen kind expects, so a mismatched pairing fails with
 * ClassCastException. Kinds 0 and 3 format an element as its name and serial name. Kind 1 logs a
 * camera error, kind 2 resets a builder's annotations, and kind 4 forwards a found device. Kind 5
 * builds a window flag restorer, kind 6 makes a width label, and any other kind zeroes a float
 * state.
 */
package serialization.schema;

import app.ui.dispatch.StringFormat;

import kotlin.Unit;

import kotlin.collections.EmptyList;

import state.DisposableEffectScope;
import state.FloatState;

import android.util.Log;

import discovery.DiscoveryCallback;
import discovery.DiscoveryHandler;

import serializers.DescriptorSource;
import serializers.GeneratedDescriptor;

import app.onvif.DiscoveredDevice;

import app.ui.content.WindowFlagRestorer;

import camera.rtsp.RtspCameraSource;

import animation.AnimationEvent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import runtime.NullCheck;

/**
 * Several small one-argument lambdas in one class; {@code kind} selects the body.
 */
public final class DescriptorLambda implements Function1 {
	public final int kind;
	/** The value captured by the selected body. */
	public final Object captured;

	public DescriptorLambda(int kind, Object captured) {
		this.kind = kind;
		this.captured = captured;
	}

	@Override
	public final Object invoke(Object element) {
		switch (kind) {
			case 0: {
				// The element is an index into the captured holder's parallel name and descriptor
				// arrays; for an index whose name is "id" and whose serial name is "kotlin.Int",
				// the result is "id: kotlin.Int".
				int index = (Integer) element;
				BuiltDescriptor holder = (BuiltDescriptor) captured;
				return holder.elementNames[index] + ": " + holder.elementDescriptors[index].getSerialName();
			}
			case 1: {
				String error = (String) element;
				// Rejects a null message before it is logged under the IpCameraSource tag.
				NullCheck.checkParameter("error", error);
				Log.e("IpCameraSource", "IP camera error: ".concat(error));
				RtspCameraSource receiver = (RtspCameraSource) captured;
				return Unit.INSTANCE;
			}
			case 2: {
				SerialDescriptorBuilder builder = (SerialDescriptorBuilder) element;
				NullCheck.checkParameter("$this$buildSerialDescriptor", builder);
				DescriptorSource source = (DescriptorSource) captured;
				builder.annotations = EmptyList.INSTANCE;
				return Unit.INSTANCE;
			}
			case 3: {
				int index = (Integer) element;
				GeneratedDescriptor descriptor = (GeneratedDescriptor) captured;
				return descriptor.elementNames[index] + ": " + descriptor.getElementDescriptor(index).getSerialName();
			}
			case 4: {
				DiscoveredDevice device = (DiscoveredDevice) element;
				NullCheck.checkParameter("device", device);
				((DiscoveryHandler) (DiscoveryCallback) captured).onDeviceFound(device);
				return Unit.INSTANCE;
			}
			case 5: {
				NullCheck.checkParameter("$this$DisposableEffect", (DisposableEffectScope) element);
				// The scope is only null-checked; the returned object wraps the captured
				// Function0.
				return new WindowFlagRestorer(11, (Function0) captured);
			}
			case 6: {
				// A null width means the native width; the captured width, if any, is shown in parentheses.
				Integer width = (Integer) element;
				String label;
				if (width == null) {
					Integer nativeWidth = (Integer) captured;
					String suffix = nativeWidth == null ? "" : StringFormat.surround(nativeWidth, " (", " px wide)");
					label = "Native" + suffix;
				} else {
					// For width 640 the label is "640 px wide".
					label = width + " px wide";
				}
				return label;
			}
			default: {
				AnimationEvent animEvent = (AnimationEvent) element;
				FloatState dimmed = (FloatState) captured;
				// Any event, whatever its content, sets the captured state to 0.
				dimmed.setValue(0.0F);
				return Unit.INSTANCE;
			}
		}
	}

}
