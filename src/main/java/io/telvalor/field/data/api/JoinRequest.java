/*
 * Carries a join code and a fingerprint, both required, and maps them to and from a
 * kotlinx.serialization structure. The decode loop fills code and fingerprint as their keys appear
 * and records bits 1 and 2. The bit-mask constructor then throws a missing-field exception unless
 * both bits are set. The two-argument constructor is for building a request directly, and it
 * null-checks code only. Encoding writes both as strings in descriptor order, and the Companion
 * returns the single serializer instance.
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

public final class JoinRequest {

    public static final Companion Companion = new Companion();

    public final String code;
    public final String fingerprint;

    // seen holds one bit per field that was present in the decoded input
    public JoinRequest(int seen, String code, String fingerprint) {
        // Mask 3 is bits 1|2, so code and fingerprint must both have been read. Input with only
        // code gives seen = 1 and fails.
        if (3 == (seen & 3)) {
            this.code = code;
            this.fingerprint = fingerprint;
        } else {
            // The mask 3 passed with seen lets the exception name which of code and fingerprint is
            // absent.
            PluginExceptionsKt.throwMissingFieldException(seen, 3, $serializer.INSTANCE.getDescriptor());
            // throwMissingFieldException throws, so this is not reached. The throw ends the branch
            // so Java does not demand the final fields be assigned on this path.
            throw null;
        }
    }

    public JoinRequest(String code, String fingerprint) {
        // A null code throws here before any field is set.
        Intrinsics.checkNotNullParameter(code, "code");
        this.code = code;
        this.fingerprint = fingerprint;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof JoinRequest)) {
            return false;
        }
        JoinRequest joinRequest = (JoinRequest) other;
        if (!Intrinsics.areEqual(this.code, joinRequest.code)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fingerprint, joinRequest.fingerprint)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The result equals code * 31 + fingerprint, the same 31-multiplier scheme as the other
        // request types, in field order.
        return this.fingerprint.hashCode() + (this.code.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "JoinRequest(code=" + this.code + ", fingerprint=" + this.fingerprint + ")";
    }

    public static final class $serializer implements GeneratedSerializer {

        public static final $serializer INSTANCE = new $serializer();

        public static final int $stable;

        private static final SerialDescriptor descriptor;

        private $serializer() {
        }

        static {
            $stable = 8;
            // Element order fixes the indexes: 0 is code and 1 is fingerprint. The count 2 must
            // match the addElement calls.
            PluginGeneratedSerialDescriptor pluginDescriptor = new PluginGeneratedSerialDescriptor("io.telvalor.field.data.api.JoinRequest", INSTANCE, 2);
            // Both elements are marked required (false), which matches the constructor mask 3.
            pluginDescriptor.addElement("code", false);
            pluginDescriptor.addElement("fingerprint", false);
            descriptor = pluginDescriptor;
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        public final void serialize(Encoder encoder, JoinRequest joinRequest) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(joinRequest, "value");
            SerialDescriptor serialDescriptor = descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDescriptor);
            // Both are written in index order as plain strings, with no optional-skip test.
            output.encodeStringElement(serialDescriptor, 0, joinRequest.code);
            output.encodeStringElement(serialDescriptor, 1, joinRequest.fingerprint);
            output.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (JoinRequest) value);
        }

        @Override
        public final KSerializer[] childSerializers() {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            // One shared plain string serializer for both elements.
            return new KSerializer[]{stringSerializer, stringSerializer};
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }

        @Override
        public final JoinRequest deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder input = decoder.beginStructure(serialDescriptor);
            boolean reading = true;
            String fingerprint = null;
            int seen = 0;
            String code = null;
            while (reading) {
                // Returns the index of each key as it appears in the input, in any order, then
                // DECODE_DONE.
                int index = input.decodeElementIndex(serialDescriptor);
                if (index != CompositeDecoder.DECODE_DONE) {
                    if (index == 0) {
                        // Index 0 is code, which the constructor call below passes first.
                        code = input.decodeStringElement(serialDescriptor, 0);
                        seen |= 1;
                    } else if (index == 1) {
                        fingerprint = input.decodeStringElement(serialDescriptor, 1);
                        seen |= 2;
                    } else {
                        // Any index other than 0 or 1 throws instead of being ignored.
                        throw new UnknownFieldException(index);
                    }
                } else {
                    reading = false;
                }
            }
            input.endStructure(serialDescriptor);
            // Argument order (code, fingerprint) follows the constructor. Swapping them would
            // silently exchange the two values.
            return new JoinRequest(seen, code, fingerprint);
        }
    }

    public static final class Companion {
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }
}
