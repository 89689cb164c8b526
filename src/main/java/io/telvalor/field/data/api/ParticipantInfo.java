/*
 * Holds one participant and converts it to and from a kotlinx.serialization format. deserialize
 * collects the five elements in any order into locals and a mask. The constructor then requires
 * the bits for id, name and bib (mask 7) and replaces isBound and status with false and null when
 * their bits (8 and 16) are clear. serialize always writes the three required strings, but writes
 * is_bound only when true and status only when non-null unless the format asks for defaults, so
 * fields left at their defaults are dropped and decode back as those same defaults.
 */
package io.telvalor.field.data.api;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

/**
 * A single participant. id, name and bib are required; isBound is optional and defaults to false,
 * and status ("new", "confirmed") is null when the server leaves it out.
 */
public final class ParticipantInfo {
    public static final Companion Companion = new Companion();
    public final String bib;
    public final String id;
    /**
     * Primitive boolean, so an absent is_bound reads as false rather than null, unlike the boxed
     * flags in JoinResponse.
     */
    public final boolean isBound;
    public final String name;
    public final String status;

    // seen is the bit mask of the fields present in the decoded input; id, name and bib are required
    public ParticipantInfo(int seen, String id, String name, String bib, boolean isBound, String status) {
        // 7 covers bits 1, 2 and 4 for id, name and bib. Example: seen = 13 = 1 + 4 + 8 lacks
        // name, so 13 & 7 = 5 and a missing-field exception is thrown; throw null only ends the
        // branch, since the helper does not return.
        if (7 != (seen & 7)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 7, $serializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.id = id;
        this.name = name;
        this.bib = bib;
        // Bit 8 is is_bound and bit 16 is status; a clear bit overrides whatever argument was
        // passed.
        this.isBound = (seen & 8) == 0 ? false : isBound;
        this.status = (seen & 16) == 0 ? null : status;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ParticipantInfo)) {
            return false;
        }
        ParticipantInfo participantInfo = (ParticipantInfo) obj;
        // isBound is compared with == as a primitive. The other fields go through null-aware
        // areEqual, though only status can be null after decoding.
        return Intrinsics.areEqual(this.id, participantInfo.id) && Intrinsics.areEqual(this.name, participantInfo.name) && Intrinsics.areEqual(this.bib, participantInfo.bib) && this.isBound == participantInfo.isBound && Intrinsics.areEqual(this.status, participantInfo.status);
    }

    @Override
    public final int hashCode() {
        // hashCode dereferences id directly, which relies on the constructor requiring it; isBound
        // is added with no multiplier, then status.
        int result = ((this.id.hashCode() * 31 + this.name.hashCode()) * 31 + this.bib.hashCode()) * 31;
        return (Boolean.hashCode(isBound) + result) * 31 + (this.status == null ? 0 : this.status.hashCode());
    }

    @Override
    public final String toString() {
        return "ParticipantInfo(id=" + this.id + ", name=" + this.name + ", bib=" + this.bib + ", isBound=" + this.isBound + ", status=" + this.status + ")";
    }

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE = new $serializer();
        public static final int $stable;
        private static final SerialDescriptor descriptor;

        static {
            $stable = 8;
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("io.telvalor.field.data.api.ParticipantInfo", INSTANCE, 5);
            // id, name and bib are marked required with false, and is_bound and status are marked
            // optional with true, matching the mask checks in the constructor.
            serialDescriptor.addElement("id", false);
            serialDescriptor.addElement("name", false);
            serialDescriptor.addElement("bib", false);
            serialDescriptor.addElement("is_bound", true);
            serialDescriptor.addElement("status", true);
            descriptor = serialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public final ParticipantInfo deserialize(Decoder decoder) {
            SerialDescriptor descriptor = $serializer.descriptor;
            CompositeDecoder input = decoder.beginStructure(descriptor);
            int seen = 0;
            // Starts as false, so a missing is_bound key leaves the same value the constructor
            // would apply anyway.
            boolean isBound = false;
            String id = null;
            String name = null;
            String bib = null;
            String status = null;
            boolean reading = true;
            while (reading) {
                int index = input.decodeElementIndex(descriptor);
                switch (index) {
                    case CompositeDecoder.DECODE_DONE:
                        reading = false;
                        continue;
                    case 0:
                        // decodeStringElement returns a non-null String, which hashCode relies on.
                        id = input.decodeStringElement(descriptor, 0);
                        seen |= 1;
                        continue;
                    case 1:
                        name = input.decodeStringElement(descriptor, 1);
                        seen |= 2;
                        continue;
                    case 2:
                        bib = input.decodeStringElement(descriptor, 2);
                        seen |= 4;
                        continue;
                    case 3:
                        // Reads a plain boolean with no nullable wrapper.
                        isBound = input.decodeBooleanElement(descriptor, 3);
                        seen |= 8;
                        continue;
                    case 4:
                        // status alone is read as nullable, so an explicit null is accepted and
                        // still sets bit 16.
                        status = (String) input.decodeNullableSerializableElement(descriptor, 4, StringSerializer.INSTANCE, status);
                        seen |= 16;
                        continue;
                    default:
                        throw new UnknownFieldException(index);
                }
            }
            input.endStructure(descriptor);
            return new ParticipantInfo(seen, id, name, bib, isBound, status);
        }

        public final void serialize(Encoder encoder, ParticipantInfo participantInfo) {
            SerialDescriptor descriptor = $serializer.descriptor;
            CompositeEncoder output = encoder.beginStructure(descriptor);
            output.encodeStringElement(descriptor, 0, participantInfo.id);
            output.encodeStringElement(descriptor, 1, participantInfo.name);
            output.encodeStringElement(descriptor, 2, participantInfo.bib);
            // The isBound test skips the element exactly when it equals its default of false.
            // Example: a bound participant writes is_bound as true, while an unbound one writes
            // nothing for it unless defaults are forced.
            if (output.shouldEncodeElementDefault(descriptor, 3) || participantInfo.isBound) {
                output.encodeBooleanElement(descriptor, 3, participantInfo.isBound);
            }
            if (output.shouldEncodeElementDefault(descriptor, 4) || participantInfo.status != null) {
                output.encodeNullableSerializableElement(descriptor, 4, StringSerializer.INSTANCE, participantInfo.status);
            }
            output.endStructure(descriptor);
        }

        /**
         * Casts and delegates, so a value of another type raises ClassCastException.
         */
        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (ParticipantInfo) value);
        }

        /**
         * Returns serializers in descriptor order. Only status is wrapped in getNullable,
         * mirroring the single nullable read in deserialize.
         */
        @Override
        public final KSerializer[] childSerializers() {
            KSerializer[] serializers = new KSerializer[5];
            StringSerializer string = StringSerializer.INSTANCE;
            serializers[0] = string;
            serializers[1] = string;
            serializers[2] = string;
            serializers[3] = BooleanSerializer.INSTANCE;
            serializers[4] = BuiltinSerializersKt.getNullable(string);
            return serializers;
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }
    }

    public static final class Companion {
        /**
         * Returns the same $serializer instance on every call.
         */
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }
}
