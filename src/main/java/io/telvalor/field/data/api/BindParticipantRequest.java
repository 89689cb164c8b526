/*
 * Wraps one required device token, sent when binding a participant, and maps it to and from a
 * kotlinx.serialization structure under the key device_token. Decoding runs the serializer's loop,
 * which stores the token and marks it seen, and then calls the bit-mask constructor. That
 * constructor throws a missing-field exception when the key never appeared. Code that builds a
 * request directly uses the one-argument constructor, which skips the mask check. The Companion
 * hands out the single serializer instance.
 */
package io.telvalor.field.data.api;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class BindParticipantRequest {

    public static final Companion Companion = new Companion();

    public final String deviceToken;

    // seen holds one bit per field that was present in the decoded input
    public BindParticipantRequest(int seen, String deviceToken) {
        // Bit 1 stands for device_token. When it is clear, the descriptor is passed along so the
        // exception can name the missing key.
        if (1 == (seen & 1)) {
            this.deviceToken = deviceToken;
        } else {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, $serializer.INSTANCE.getDescriptor());
            // throwMissingFieldException throws, so this line is not reached. The throw ends the
            // branch so that Java does not require deviceToken to be assigned on this path.
            throw null;
        }
    }

    public BindParticipantRequest(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BindParticipantRequest)) {
            return false;
        }
        BindParticipantRequest bindParticipantRequest = (BindParticipantRequest) other;
        return Intrinsics.areEqual(this.deviceToken, bindParticipantRequest.deviceToken);
    }

    @Override
    public final int hashCode() {
        // Hashes the token alone, matching equals, which compares only deviceToken.
        return this.deviceToken.hashCode();
    }

    @Override
    public final String toString() {
        return new StringBuilder("BindParticipantRequest(deviceToken=").append(this.deviceToken).append(")").toString();
    }

    public static final class $serializer implements GeneratedSerializer {

        public static final $serializer INSTANCE = new $serializer();

        public static final int $stable;

        private static final SerialDescriptor descriptor;

        private $serializer() {
        }

        static {
            $stable = 8;
            PluginGeneratedSerialDescriptor pluginDescriptor = new PluginGeneratedSerialDescriptor("io.telvalor.field.data.api.BindParticipantRequest", INSTANCE, 1);
            // The serialized key is device_token rather than the field name, and false marks it
            // required.
            pluginDescriptor.addElement("device_token", false);
            descriptor = pluginDescriptor;
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        public final void serialize(Encoder encoder, BindParticipantRequest bindParticipantRequest) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(bindParticipantRequest, "value");
            CompositeEncoder output = encoder.beginStructure(descriptor);
            // The token is always written as a plain string element, with none of the
            // null-or-default test used for optional fields.
            output.encodeStringElement(descriptor, 0, bindParticipantRequest.deviceToken);
            output.endStructure(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (BindParticipantRequest) value);
        }

        @Override
        public final KSerializer[] childSerializers() {
            // A single plain string serializer for the one element.
            return new KSerializer[]{StringSerializer.INSTANCE};
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }

        @Override
        public final BindParticipantRequest deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder input = decoder.beginStructure(serialDescriptor);
            boolean reading = true;
            String deviceToken = null;
            int seen = 0;
            while (reading) {
                int index = input.decodeElementIndex(serialDescriptor);
                if (index != CompositeDecoder.DECODE_DONE) {
                    if (index == 0) {
                        // decodeStringElement reads element 0 as a non-nullable string.
                        deviceToken = input.decodeStringElement(serialDescriptor, 0);
                        // Plain assignment works in place of OR because there is one field; a
                        // repeated key just overwrites deviceToken.
                        seen = 1;
                    } else {
                        // Any index other than 0 throws instead of being ignored.
                        throw new UnknownFieldException(index);
                    }
                } else {
                    reading = false;
                }
            }
            input.endStructure(serialDescriptor);
            // If seen is still 0 (empty object), the constructor reports the missing field.
            return new BindParticipantRequest(seen, deviceToken);
        }
    }

    public static final class Companion {
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }
}
