package io.telvalor.field.data.api;

import E2.c_2;

import S2.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import m3.UnknownFieldException;

import p3.a;

import q3.BooleanSerializer;
import q3.GeneratedSerializer;
import q3.PluginGeneratedSerialDescriptor;
import q3.Q_2;
import q3.StringSerializer;

import s3.t_2;

import t0.HashUtils;

/**
 * A single participant. id, name and bib are required; isBound is optional and defaults to false.
 */
public final class ParticipantInfo {
    public static final Companion Companion = new Companion();
    public final String bib;
    public final String id;
    public final boolean isBound;
    public final String name;

    // i is the bit mask of the fields present in the decoded input; id, name and bib are required
    public ParticipantInfo(int i, String id, String name, String bib, boolean isBound) {
        // Mask 7 covers bits 0-2 for id, name and bib; bit 3 is left out because isBound may be
        // absent. For example, a mask of 11 fails because name is missing.
        if (7 != (i & 7)) {
            Q_2.e(i, 7, $serializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.id = id;
        this.name = name;
        this.bib = bib;
        // A missing is_bound key yields false rather than the passed argument, so the default
        // stays the same whatever the caller supplies.
        this.isBound = (i & 8) == 0 ? false : isBound;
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
        return Intrinsics.areEqual(this.id, participantInfo.id) && Intrinsics.areEqual(this.name, participantInfo.name) && Intrinsics.areEqual(this.bib, participantInfo.bib) && this.isBound == participantInfo.isBound;
    }

    @Override
    public final int hashCode() {
        // hashCode dereferences id directly, which relies on the constructor requiring it; isBound
        // is added last with no multiplier.
        int result3 = HashUtils.combine(this.bib, HashUtils.combine(this.name, this.id.hashCode() * 31, 31), 31);
        return Boolean.hashCode(isBound) + result3;
    }

    @Override
    public final String toString() {
        return "ParticipantInfo(id=" + this.id + ", name=" + this.name + ", bib=" + this.bib + ", isBound=" + this.isBound + ")";
    }

    @c_2
    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE = new $serializer();
        public static final int $stable;
        private static final SerialDescriptor descriptor;

        static {
            $stable = 8;
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("io.telvalor.field.data.api.ParticipantInfo", INSTANCE, 4);
            serialDescriptor.addElement("id", false);
            serialDescriptor.addElement("name", false);
            serialDescriptor.addElement("bib", false);
            // Only is_bound is optional, which matches the default handling in the constructor.
            serialDescriptor.addElement("is_bound", true);
            descriptor = serialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public final ParticipantInfo deserialize(Decoder decoder) {
            SerialDescriptor descriptor = $serializer.descriptor;
            a input = decoder.beginStructure(descriptor);
            int seen = 0;
            // Starts as false so an absent key yields the same default as the constructor.
            boolean isBound = false;
            String id = null;
            String name = null;
            String bib = null;
            boolean reading = true;
            while (reading) {
                int index = input.u(descriptor);
                switch (index) {
                    case -1:
                        reading = false;
                        continue;
                    case 0:
                        id = input.m(descriptor, 0);
                        seen |= 1;
                        continue;
                    case 1:
                        name = input.m(descriptor, 1);
                        seen |= 2;
                        continue;
                    case 2:
                        bib = input.m(descriptor, 2);
                        seen |= 4;
                        continue;
                    case 3:
                        isBound = input.g(descriptor, 3);
                        seen |= 8;
                        continue;
                    default:
                        throw new UnknownFieldException(index);
                }
            }
            input.z(descriptor);
            return new ParticipantInfo(seen, id, name, bib, isBound);
        }

        public final void serialize(Encoder encoder, ParticipantInfo participantInfo) {
            SerialDescriptor descriptor = $serializer.descriptor;
            t_2 output = encoder.beginStructure(descriptor);
            output.v(descriptor, 0, participantInfo.id);
            output.v(descriptor, 1, participantInfo.name);
            output.v(descriptor, 2, participantInfo.bib);
            // isBound is written only when true or when the encoder requests defaults; false is
            // omitted because decoding restores it as the default.
            if (output.x(descriptor) || participantInfo.isBound) {
                output.p(descriptor, 3);
                output.m(participantInfo.isBound);
            }
            output.w(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (ParticipantInfo) value);
        }

        @Override
        public final KSerializer[] childSerializers() {
            KSerializer[] serializers = new KSerializer[4];
            StringSerializer string = StringSerializer.INSTANCE;
            serializers[0] = string;
            serializers[1] = string;
            serializers[2] = string;
            serializers[3] = BooleanSerializer.INSTANCE;
            return serializers;
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return Q_2.b;
        }
    }

    public static final class Companion {
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }
}
