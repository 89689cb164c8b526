/*
 * Holds one group of participants, with an id, a title, a colour and a list of ParticipantInfo
 * entries, and converts it to and from a kotlinx.serialization format. All four elements are
 * required. deserialize reads them in any order and records each one in a mask, and the
 * constructor throws a missing-field exception unless all four bits are set. serialize writes all
 * four elements with no condition, the list through the serializer at index 3 of
 * $childSerializers, which hands each entry to ParticipantInfo's serializer. The fields are
 * declared in a different order from the descriptor, but the constructor, equals, hashCode and
 * toString all follow the descriptor order id, title, color, participants.
 */
package io.telvalor.field.data.api;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class ParticipantClassResponse {
    public static final Companion Companion = new Companion();
    /**
     * Only the participants slot needs a serializer of its own; the three string elements use
     * StringSerializer directly.
     */
    public static final KSerializer[] $childSerializers = {null, null, null, new ArrayListSerializer(ParticipantInfo.$serializer.INSTANCE)};
    public final String color;
    public final String id;
    public final List<ParticipantInfo> participants;
    public final String title;

    // seen is the bit mask of the fields present in the decoded input; all four are required
    public ParticipantClassResponse(int seen, String id, String title, String color, List<ParticipantInfo> participants) { if (15 != (seen & 15)) { PluginExceptionsKt.throwMissingFieldException(seen, 15, $serializer.INSTANCE.getDescriptor()); throw null; } this.id = id; this.title = title; this.color = color; this.participants = participants; }
    @Override
    public final boolean equals(Object obj) { if (this == obj) { return true; } if (!(obj instanceof ParticipantClassResponse)) { return false; } ParticipantClassResponse participantClassResponse = (ParticipantClassResponse) obj; return Intrinsics.areEqual(this.id, participantClassResponse.id) && Intrinsics.areEqual(this.title, participantClassResponse.title) && Intrinsics.areEqual(this.color, participantClassResponse.color) && Intrinsics.areEqual(this.participants, participantClassResponse.participants); }
    /**
     * Has no null checks and so relies on non-null fields, which the non-nullable reads in
     * deserialize provide for decoded instances.
     */
    @Override
    public final int hashCode() { return this.participants.hashCode() + ((this.id.hashCode() * 31 + this.title.hashCode()) * 31 + this.color.hashCode()) * 31; }
    @Override
    public final String toString() { return "ParticipantClassResponse(id=" + this.id + ", title=" + this.title + ", color=" + this.color + ", participants=" + this.participants + ")"; }

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE = new $serializer();
        public static final int $stable;
        private static final SerialDescriptor descriptor;

        static {
            $stable = 8;
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("io.telvalor.field.data.api.ParticipantClassResponse", INSTANCE, 4);
            // false marks each element as required, which is why the constructor checks the mask
            // instead of filling in defaults.
            serialDescriptor.addElement("id", false);
            serialDescriptor.addElement("title", false);
            serialDescriptor.addElement("color", false);
            serialDescriptor.addElement("participants", false);
            descriptor = serialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public final ParticipantClassResponse deserialize(Decoder decoder) {
            SerialDescriptor descriptor = $serializer.descriptor;
            CompositeDecoder input = decoder.beginStructure(descriptor);
            KSerializer[] childSerializers = ParticipantClassResponse.$childSerializers;
            int seen = 0;
            String id = null;
            String title = null;
            String color = null;
            List participants = null;
            boolean reading = true;
            while (reading) {
                int index = input.decodeElementIndex(descriptor);
                switch (index) {
                    case CompositeDecoder.DECODE_DONE:
                        reading = false;
                        continue;
                    case 0:
                        // decodeStringElement yields a non-null String, unlike the nullable reads
                        // used for optional fields.
                        id = input.decodeStringElement(descriptor, 0);
                        seen |= 1;
                        continue;
                    case 1:
                        title = input.decodeStringElement(descriptor, 1);
                        seen |= 2;
                        continue;
                    case 2:
                        color = input.decodeStringElement(descriptor, 2);
                        seen |= 4;
                        continue;
                    case 3:
                        // Non-nullable read through the shared list serializer, with the current
                        // local passed as the previous value.
                        participants = (List) input.decodeSerializableElement(descriptor, 3, childSerializers[3], participants);
                        seen |= 8;
                        continue;
                    default:
                        throw new UnknownFieldException(index);
                }
            }
            input.endStructure(descriptor);
            return new ParticipantClassResponse(seen, id, title, color, participants);
        }

        public final void serialize(Encoder encoder, ParticipantClassResponse participantClassResponse) {
            SerialDescriptor descriptor = $serializer.descriptor;
            CompositeEncoder output = encoder.beginStructure(descriptor);
            // Each element is written without a shouldEncodeElementDefault check, since required
            // elements have no default to omit.
            output.encodeStringElement(descriptor, 0, participantClassResponse.id);
            output.encodeStringElement(descriptor, 1, participantClassResponse.title);
            output.encodeStringElement(descriptor, 2, participantClassResponse.color);
            output.encodeSerializableElement(descriptor, 3, ParticipantClassResponse.$childSerializers[3], participantClassResponse.participants);
            output.endStructure(descriptor);
        }

        /**
         * Casts and delegates, so a value of another type raises ClassCastException.
         */
        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (ParticipantClassResponse) value);
        }

        @Override
        public final KSerializer[] childSerializers() {
            // No entry is wrapped in getNullable, which matches the non-null reads in deserialize.
            KSerializer participants = ParticipantClassResponse.$childSerializers[3];
            KSerializer[] serializers = new KSerializer[4];
            StringSerializer string = StringSerializer.INSTANCE;
            serializers[0] = string;
            serializers[1] = string;
            serializers[2] = string;
            serializers[3] = participants;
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
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }
}
