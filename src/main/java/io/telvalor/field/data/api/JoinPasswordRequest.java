/*
 * Carries a code, a password and a fingerprint, all three required strings, and maps them to and
 * from a kotlinx.serialization structure. The serializer's decode loop sets bits 1, 2 and 4 as
 * code, password and fingerprint arrive, in any order. The bit-mask constructor then throws a
 * missing-field exception unless all three bits are set. The three-argument constructor, for
 * direct use, rejects null for each argument instead. Encoding writes all three as plain strings
 * in descriptor order, and the Companion gives out the single serializer instance.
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

public final class JoinPasswordRequest {

    public static final Companion Companion = new Companion();

    public final String code;
    public final String password;
    public final String fingerprint;

    // seen holds one bit per field that was present in the decoded input
    public JoinPasswordRequest(int seen, String code, String password, String fingerprint) {
        // Mask 7 is bits 1|2|4, so all three keys must have been read. Input with only code and
        // password gives seen = 3 and fails.
        if (7 == (seen & 7)) {
            this.code = code;
            this.password = password;
            this.fingerprint = fingerprint;
        } else {
            // Passing seen with the mask 7 lets the exception name whichever of the three keys are
            // absent.
            PluginExceptionsKt.throwMissingFieldException(seen, 7, $serializer.INSTANCE.getDescriptor());
            // throwMissingFieldException throws, so this is not reached. The throw ends the branch
            // so Java accepts the three final fields as unassigned only on this abrupt path.
            throw null;
        }
    }

    public JoinPasswordRequest(String code, String password, String fingerprint) {
        // Each argument is null-checked by name, so a null throws before any field is set.
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(fingerprint, "fingerprint");
        this.code = code;
        this.password = password;
        this.fingerprint = fingerprint;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof JoinPasswordRequest)) {
            return false;
        }
        JoinPasswordRequest joinPasswordRequest = (JoinPasswordRequest) other;
        if (!Intrinsics.areEqual(this.code, joinPasswordRequest.code)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.password, joinPasswordRequest.password)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fingerprint, joinPasswordRequest.fingerprint)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.code.hashCode() * 31;
        // folds the password's hash into the running hash
        int combined = (hashCode + this.password.hashCode()) * 31;
        // The result equals ((code * 31) + password) * 31 + fingerprint, following the same field
        // order as equals.
        return this.fingerprint.hashCode() + combined;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("JoinPasswordRequest(code=");
        sb.append(this.code);
        sb.append(", password=");
        sb.append(this.password);
        sb.append(", fingerprint=");
        return sb.append(this.fingerprint).append(")").toString();
    }

    public static final class $serializer implements GeneratedSerializer {

        public static final $serializer INSTANCE = new $serializer();

        public static final int $stable;

        private static final SerialDescriptor descriptor;

        private $serializer() {
        }

        static {
            $stable = 8;
            // Element order fixes the indexes: 0 is code, 1 is password and 2 is fingerprint.
            PluginGeneratedSerialDescriptor pluginDescriptor = new PluginGeneratedSerialDescriptor("io.telvalor.field.data.api.JoinPasswordRequest", INSTANCE, 3);
            // All three elements are marked required (false), which is why the constructor mask is
            // 7.
            pluginDescriptor.addElement("code", false);
            pluginDescriptor.addElement("password", false);
            pluginDescriptor.addElement("fingerprint", false);
            descriptor = pluginDescriptor;
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        public final void serialize(Encoder encoder, JoinPasswordRequest joinPasswordRequest) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(joinPasswordRequest, "value");
            SerialDescriptor serialDescriptor = descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDescriptor);
            // All three are written in index order 0, 1, 2 with no skip test, since none is
            // optional.
            output.encodeStringElement(serialDescriptor, 0, joinPasswordRequest.code);
            output.encodeStringElement(serialDescriptor, 1, joinPasswordRequest.password);
            output.encodeStringElement(serialDescriptor, 2, joinPasswordRequest.fingerprint);
            output.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (JoinPasswordRequest) value);
        }

        @Override
        public final KSerializer[] childSerializers() {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            // The same plain string serializer is shared by all three elements.
            return new KSerializer[]{stringSerializer, stringSerializer, stringSerializer};
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }

        @Override
        public final JoinPasswordRequest deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder input = decoder.beginStructure(serialDescriptor);
            boolean reading = true;
            String code = null;
            int seen = 0;
            String password = null;
            String fingerprint = null;
            while (reading) {
                int index = input.decodeElementIndex(serialDescriptor);
                if (index != CompositeDecoder.DECODE_DONE) {
                    if (index == 0) {
                        // Keys may arrive in any order. Each one sets only its own bit, and a
                        // repeated key overwrites the earlier value.
                        code = input.decodeStringElement(serialDescriptor, 0);
                        seen |= 1;
                    } else if (index == 1) {
                        password = input.decodeStringElement(serialDescriptor, 1);
                        seen |= 2;
                    } else if (index == 2) {
                        fingerprint = input.decodeStringElement(serialDescriptor, 2);
                        seen |= 4;
                    } else {
                        // Any index above 2 throws instead of being skipped.
                        throw new UnknownFieldException(index);
                    }
                } else {
                    reading = false;
                }
            }
            input.endStructure(serialDescriptor);
            // Example: input with only code and fingerprint ends with seen = 5, so the constructor
            // throws, reporting password.
            return new JoinPasswordRequest(seen, code, password, fingerprint);
        }
    }

    public static final class Companion {
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }
}
