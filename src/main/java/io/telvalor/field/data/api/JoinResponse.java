/*
 * Holds the reply to a join request, whose ten fields may each be missing, and converts it to and
 * from a kotlinx.serialization format. Decoding goes through $serializer.deserialize. It reads
 * elements in whatever order the input gives, sets one mask bit per element found, and hands the
 * mask to the constructor, which keeps a value only when its bit is set. Encoding through
 * serialize writes a field when it is non-null or when the format asks for default values, so null
 * fields are normally left out. The list of IceServerConfig entries is the one element that needs
 * its own serializer; it sits in $childSerializers at index 3 and is shared by both directions and
 * by childSerializers. Companion.serializer returns the single $serializer instance.
 */
package io.telvalor.field.data.api;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

/**
 * All fields are final and set only in the mask constructor, and each is a reference type, so any
 * of them can be null after decoding.
 */
public final class JoinResponse {
    public static final Companion Companion = new Companion();
    /**
     * Holds one serializer slot per descriptor element, in descriptor order. Only the iceServers
     * slot is filled, with a list serializer that hands each entry to IceServerConfig's
     * serializer. The other slots stay null because their elements use the built-in string,
     * boolean and int serializers directly.
     */
    public static final KSerializer[] $childSerializers = {null, null, null, new ArrayListSerializer(IceServerConfig.$serializer.INSTANCE), null, null, null, null, null, null};
    public final String token;
    public final String broadcastId;
    public final String wsStreamerUrl;
    public final List<IceServerConfig> iceServers;
    /**
     * The flags are boxed Booleans, so each has three states: true, false, or null when the key
     * was absent or carried null.
     */
    public final Boolean hasPassword;
    public final Boolean hasParticipants;
    public final Boolean allowGpsDevices;
    public final Boolean passwordRequired;
    public final String shortCode;
    /**
     * Boxed so that an absent version reads as null rather than 0.
     */
    public final Integer passwordVersion;

    // seen is the bit mask of the fields present in the decoded input
    public JoinResponse(int seen, String token, String broadcastId, String wsStreamerUrl, List<IceServerConfig> iceServers, Boolean hasPassword, Boolean hasParticipants, Boolean allowGpsDevices, Boolean passwordRequired, String shortCode, Integer passwordVersion) {
        // Bit n of the mask matches element index n in the descriptor, so 1, 2, 4 ... 512 cover
        // the ten fields in declaration order. A cleared bit forces null even if an argument was
        // passed, which keeps absent and explicit null indistinguishable.
        if ((seen & 1) == 0) {
            this.token = null;
        } else {
            this.token = token;
        }
        if ((seen & 2) == 0) {
            this.broadcastId = null;
        } else {
            this.broadcastId = broadcastId;
        }
        if ((seen & 4) == 0) {
            this.wsStreamerUrl = null;
        } else {
            this.wsStreamerUrl = wsStreamerUrl;
        }
        if ((seen & 8) == 0) {
            this.iceServers = null;
        } else {
            this.iceServers = iceServers;
        }
        if ((seen & 16) == 0) {
            this.hasPassword = null;
        } else {
            this.hasPassword = hasPassword;
        }
        if ((seen & 32) == 0) {
            this.hasParticipants = null;
        } else {
            this.hasParticipants = hasParticipants;
        }
        if ((seen & 64) == 0) {
            this.allowGpsDevices = null;
        } else {
            this.allowGpsDevices = allowGpsDevices;
        }
        if ((seen & 128) == 0) {
            this.passwordRequired = null;
        } else {
            this.passwordRequired = passwordRequired;
        }
        if ((seen & 256) == 0) {
            this.shortCode = null;
        } else {
            this.shortCode = shortCode;
        }
        // Bit 512 (1 << 9) is the highest one used. Example: seen = 515 = 512 + 2 + 1 keeps token,
        // broadcastId and passwordVersion and sets the other seven fields to null.
        if ((seen & 512) == 0) {
            this.passwordVersion = null;
        } else {
            this.passwordVersion = passwordVersion;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test also returns false for a null argument, and because the class is
        // final no subclass can take part.
        if (!(obj instanceof JoinResponse)) {
            return false;
        }
        JoinResponse joinResponse = (JoinResponse) obj;
        // Equality uses all ten fields, with null equal only to null, so two responses differing
        // only in which optional keys were sent compare unequal.
        return Intrinsics.areEqual(this.token, joinResponse.token) && Intrinsics.areEqual(this.broadcastId, joinResponse.broadcastId) && Intrinsics.areEqual(this.wsStreamerUrl, joinResponse.wsStreamerUrl) && Intrinsics.areEqual(this.iceServers, joinResponse.iceServers) && Intrinsics.areEqual(this.hasPassword, joinResponse.hasPassword) && Intrinsics.areEqual(this.hasParticipants, joinResponse.hasParticipants) && Intrinsics.areEqual(this.allowGpsDevices, joinResponse.allowGpsDevices) && Intrinsics.areEqual(this.passwordRequired, joinResponse.passwordRequired) && Intrinsics.areEqual(this.shortCode, joinResponse.shortCode) && Intrinsics.areEqual(this.passwordVersion, joinResponse.passwordVersion);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with the usual multiply-by-31 pattern, counting a
        // null field as 0. This keeps the hash consistent with equals, since both use the same ten
        // fields. Example: a response with every field null hashes to 0.
        int result = (this.token == null ? 0 : this.token.hashCode()) * 31;
        result = (result + (this.broadcastId == null ? 0 : this.broadcastId.hashCode())) * 31;
        result = (result + (this.wsStreamerUrl == null ? 0 : this.wsStreamerUrl.hashCode())) * 31;
        result = (result + (this.iceServers == null ? 0 : this.iceServers.hashCode())) * 31;
        result = (result + (this.hasPassword == null ? 0 : this.hasPassword.hashCode())) * 31;
        result = (result + (this.hasParticipants == null ? 0 : this.hasParticipants.hashCode())) * 31;
        result = (result + (this.allowGpsDevices == null ? 0 : this.allowGpsDevices.hashCode())) * 31;
        result = (result + (this.passwordRequired == null ? 0 : this.passwordRequired.hashCode())) * 31;
        result = (result + (this.shortCode == null ? 0 : this.shortCode.hashCode())) * 31;
        return result + (this.passwordVersion == null ? 0 : this.passwordVersion.hashCode());
    }

    @Override
    public final String toString() {
        // String concatenation prints null fields as the text null and prints the list through its
        // own toString, so the token value appears in the output as it is held.
        return "JoinResponse(token=" + this.token + ", broadcastId=" + this.broadcastId + ", wsStreamerUrl=" + this.wsStreamerUrl + ", iceServers=" + this.iceServers + ", hasPassword=" + this.hasPassword + ", hasParticipants=" + this.hasParticipants + ", allowGpsDevices=" + this.allowGpsDevices + ", passwordRequired=" + this.passwordRequired + ", shortCode=" + this.shortCode + ", passwordVersion=" + this.passwordVersion + ")";
    }

    /**
     * Stateless singleton that carries the descriptor and does all reading and writing for
     * JoinResponse.
     */
    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE = new $serializer();
        public static final int $stable;
        /**
         * Built once in the static block and returned by getDescriptor. Its element names are the
         * snake_case keys of the serialized form, not the Java field names.
         */
        private static final SerialDescriptor descriptor;

        static {
            $stable = 8;
            // The element count 10 must match the number of addElement calls and the highest mask
            // bit used in deserialize; each true flag marks the element optional, which is why no
            // required-field check follows decoding.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("io.telvalor.field.data.api.JoinResponse", INSTANCE, 10);
            // The order of these calls fixes each element's index: token is 0 and password_version
            // is 9. These indices match the switch cases in deserialize, the indices in serialize
            // and the slot order of $childSerializers and childSerializers, so reordering one
            // without the others would swap fields.
            serialDescriptor.addElement("token", true);
            serialDescriptor.addElement("broadcast_id", true);
            serialDescriptor.addElement("ws_streamer_url", true);
            serialDescriptor.addElement("ice_servers", true);
            serialDescriptor.addElement("has_password", true);
            serialDescriptor.addElement("has_participants", true);
            serialDescriptor.addElement("allow_gps_devices", true);
            serialDescriptor.addElement("password_required", true);
            serialDescriptor.addElement("short_code", true);
            serialDescriptor.addElement("password_version", true);
            descriptor = serialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public final JoinResponse deserialize(Decoder decoder) {
            SerialDescriptor descriptor = $serializer.descriptor;
            // Opens the structure for this descriptor; endStructure closes it after the loop, once
            // DECODE_DONE has been read.
            CompositeDecoder input = decoder.beginStructure(descriptor);
            KSerializer[] childSerializers = JoinResponse.$childSerializers;
            // Every local starts as null, so a field whose key never appears is still null when
            // the constructor runs, and its mask bit is also clear.
            String shortCode = null;
            String token = null;
            String broadcastId = null;
            String wsStreamerUrl = null;
            List iceServers = null;
            Boolean hasPassword = null;
            Boolean hasParticipants = null;
            Boolean allowGpsDevices = null;
            Boolean passwordRequired = null;
            Integer passwordVersion = null;
            boolean reading = true;
            int seen = 0;
            // decodeElementIndex returns element indices in the order the input holds them, not
            // descriptor order, so the loop runs until DECODE_DONE rather than a fixed number of
            // times.
            while (reading) {
                int index = input.decodeElementIndex(descriptor);
                switch (index) {
                    // -1 signals the end of the structure; any index outside 0..9 is rejected
                    // rather than skipped.
                    case CompositeDecoder.DECODE_DONE:
                        reading = false;
                        continue;
                    case 0:
                        // The current local is passed as the previous-value argument of
                        // decodeNullableSerializableElement. An explicit null in the input is
                        // accepted and still sets the mask bit.
                        token = (String) input.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, token);
                        seen |= 1;
                        continue;
                    case 1:
                        broadcastId = (String) input.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, broadcastId);
                        seen |= 2;
                        continue;
                    case 2:
                        wsStreamerUrl = (String) input.decodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, wsStreamerUrl);
                        seen |= 4;
                        continue;
                    case 3:
                        // Uses the shared list serializer from $childSerializers. The result is
                        // cast to a raw List, so the element type depends on that serializer.
                        iceServers = (List) input.decodeNullableSerializableElement(descriptor, 3, childSerializers[3], iceServers);
                        seen |= 8;
                        continue;
                    case 4:
                        hasPassword = (Boolean) input.decodeNullableSerializableElement(descriptor, 4, BooleanSerializer.INSTANCE, hasPassword);
                        seen |= 16;
                        continue;
                    case 5:
                        hasParticipants = (Boolean) input.decodeNullableSerializableElement(descriptor, 5, BooleanSerializer.INSTANCE, hasParticipants);
                        seen |= 32;
                        continue;
                    case 6:
                        allowGpsDevices = (Boolean) input.decodeNullableSerializableElement(descriptor, 6, BooleanSerializer.INSTANCE, allowGpsDevices);
                        seen |= 64;
                        continue;
                    case 7:
                        passwordRequired = (Boolean) input.decodeNullableSerializableElement(descriptor, 7, BooleanSerializer.INSTANCE, passwordRequired);
                        seen |= 128;
                        continue;
                    case 8:
                        shortCode = (String) input.decodeNullableSerializableElement(descriptor, 8, StringSerializer.INSTANCE, shortCode);
                        seen |= 256;
                        continue;
                    case 9:
                        passwordVersion = (Integer) input.decodeNullableSerializableElement(descriptor, 9, IntSerializer.INSTANCE, passwordVersion);
                        seen |= 512;
                        continue;
                    default:
                        throw new UnknownFieldException(index);
                }
            }
            input.endStructure(descriptor);
            // The mask goes along with the values so the constructor can tell which fields were
            // actually read.
            return new JoinResponse(seen, token, broadcastId, wsStreamerUrl, iceServers, hasPassword, hasParticipants, allowGpsDevices, passwordRequired, shortCode, passwordVersion);
        }

        public final void serialize(Encoder encoder, JoinResponse joinResponse) {
            SerialDescriptor descriptor = $serializer.descriptor;
            CompositeEncoder output = encoder.beginStructure(descriptor);
            // shouldEncodeElementDefault lets the format force every element out, which writes
            // null values explicitly; otherwise a field is written only when non-null. Example:
            // with defaults off and only token and shortCode set, the output holds just the token
            // and short_code keys.
            if (output.shouldEncodeElementDefault(descriptor, 0) || joinResponse.token != null) {
                output.encodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, joinResponse.token);
            }
            if (output.shouldEncodeElementDefault(descriptor, 1) || joinResponse.broadcastId != null) {
                output.encodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, joinResponse.broadcastId);
            }
            if (output.shouldEncodeElementDefault(descriptor, 2) || joinResponse.wsStreamerUrl != null) {
                output.encodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, joinResponse.wsStreamerUrl);
            }
            if (output.shouldEncodeElementDefault(descriptor, 3) || joinResponse.iceServers != null) {
                // Must use the same list serializer as deserialize so that encoded lists decode
                // back entry for entry.
                output.encodeNullableSerializableElement(descriptor, 3, JoinResponse.$childSerializers[3], joinResponse.iceServers);
            }
            if (output.shouldEncodeElementDefault(descriptor, 4) || joinResponse.hasPassword != null) {
                output.encodeNullableSerializableElement(descriptor, 4, BooleanSerializer.INSTANCE, joinResponse.hasPassword);
            }
            if (output.shouldEncodeElementDefault(descriptor, 5) || joinResponse.hasParticipants != null) {
                output.encodeNullableSerializableElement(descriptor, 5, BooleanSerializer.INSTANCE, joinResponse.hasParticipants);
            }
            if (output.shouldEncodeElementDefault(descriptor, 6) || joinResponse.allowGpsDevices != null) {
                output.encodeNullableSerializableElement(descriptor, 6, BooleanSerializer.INSTANCE, joinResponse.allowGpsDevices);
            }
            if (output.shouldEncodeElementDefault(descriptor, 7) || joinResponse.passwordRequired != null) {
                output.encodeNullableSerializableElement(descriptor, 7, BooleanSerializer.INSTANCE, joinResponse.passwordRequired);
            }
            if (output.shouldEncodeElementDefault(descriptor, 8) || joinResponse.shortCode != null) {
                output.encodeNullableSerializableElement(descriptor, 8, StringSerializer.INSTANCE, joinResponse.shortCode);
            }
            if (output.shouldEncodeElementDefault(descriptor, 9) || joinResponse.passwordVersion != null) {
                output.encodeNullableSerializableElement(descriptor, 9, IntSerializer.INSTANCE, joinResponse.passwordVersion);
            }
            // Closes the structure opened by beginStructure above; every written element falls
            // between the two calls.
            output.endStructure(descriptor);
        }

        /**
         * Untyped bridge for the GeneratedSerializer interface. It casts and delegates, so a value
         * that is not a JoinResponse raises ClassCastException.
         */
        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (JoinResponse) value);
        }

        /**
         * Returns one serializer per element in descriptor order, each wrapped by getNullable to
         * match the nullable fields. The list entry reuses $childSerializers[3].
         */
        @Override
        public final KSerializer[] childSerializers() {
            KSerializer[] childSerializers = JoinResponse.$childSerializers;
            StringSerializer string = StringSerializer.INSTANCE;
            KSerializer token = BuiltinSerializersKt.getNullable(string);
            KSerializer broadcastId = BuiltinSerializersKt.getNullable(string);
            KSerializer wsStreamerUrl = BuiltinSerializersKt.getNullable(string);
            KSerializer iceServers = BuiltinSerializersKt.getNullable(childSerializers[3]);
            BooleanSerializer bool = BooleanSerializer.INSTANCE;
            return new KSerializer[]{token, broadcastId, wsStreamerUrl, iceServers, BuiltinSerializersKt.getNullable(bool), BuiltinSerializersKt.getNullable(bool), BuiltinSerializersKt.getNullable(bool), BuiltinSerializersKt.getNullable(bool), BuiltinSerializersKt.getNullable(string), BuiltinSerializersKt.getNullable(IntSerializer.INSTANCE)};
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        /**
         * The class has no type parameters, so there are no type-argument serializers to report.
         */
        @Override
        public KSerializer[] typeParametersSerializers() {
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }
    }

    public static final class Companion {
        /**
         * Gives access to the serializer without naming $serializer, returning the same instance
         * on each call.
         */
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }
}
