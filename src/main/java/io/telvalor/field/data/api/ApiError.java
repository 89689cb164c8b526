/*
 * Holds an error body with two optional text fields, error and message, and maps it to and from a
 * kotlinx.serialization structure. The nested serializer's decode loop reads fields in whatever
 * order the decoder reports them and records each one in a bit mask. It then hands the mask to the
 * constructor, which keeps only the fields whose bit is set. On encoding, a field is written only
 * when it is non-null or the encoder asks for defaults, so fields that were absent stay absent
 * after a decode and re-encode. The Companion returns the single serializer instance.
 */
package io.telvalor.field.data.api;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class ApiError {

    public static final Companion Companion = new Companion();

    public final String error;
    public final String message;

    // seen holds one bit per field that was present in the decoded input
    public ApiError(int seen, String error, String message) {
        // Neither field is required, so a clear bit never throws; it only leaves that field null.
        // Input holding only message gives seen = 2 and a null error.
        if ((seen & 1) == 0) {
            this.error = null;
        } else {
            this.error = error;
        }
        if ((seen & 2) == 0) {
            this.message = null;
        } else {
            this.message = message;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ApiError)) {
            return false;
        }
        ApiError apiError = (ApiError) other;
        if (!Intrinsics.areEqual(this.error, apiError.error)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, apiError.message)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A null field hashes as 0, so an instance with both fields null hashes to 0. error is
        // weighted by 31 before message is added.
        int hashCode = (this.error == null ? 0 : this.error.hashCode()) * 31;
        return hashCode + (this.message != null ? this.message.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "ApiError(error=" + this.error + ", message=" + this.message + ")";
    }

    public static final class $serializer implements GeneratedSerializer {

        public static final $serializer INSTANCE = new $serializer();

        public static final int $stable;

        private static final SerialDescriptor descriptor;

        private $serializer() {
        }

        static {
            $stable = 8;
            // The name and element order here fix the indexes used by serialize and deserialize: 0
            // is error and 1 is message. The count 2 must match the addElement calls below.
            PluginGeneratedSerialDescriptor pluginDescriptor = new PluginGeneratedSerialDescriptor("io.telvalor.field.data.api.ApiError", INSTANCE, 2);
            // true marks the element optional, so decoding input without this key is not an error.
            pluginDescriptor.addElement("error", true);
            pluginDescriptor.addElement("message", true);
            descriptor = pluginDescriptor;
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        public final void serialize(Encoder encoder, ApiError value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDescriptor = descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDescriptor);
            // A null error is left out of the output unless the format asks for default values,
            // rather than being written as an explicit null.
            if (output.shouldEncodeElementDefault(serialDescriptor, 0) || value.error != null) {
                output.encodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, value.error);
            }
            if (output.shouldEncodeElementDefault(serialDescriptor, 1) || value.message != null) {
                output.encodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, value.message);
            }
            output.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (ApiError) value);
        }

        @Override
        public final KSerializer[] childSerializers() {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            // One nullable string serializer per element, in descriptor order.
            return new KSerializer[]{BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }

        @Override
        public final ApiError deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder input = decoder.beginStructure(serialDescriptor);
            String message = null;
            int seen = 0;
            boolean reading = true;
            String error = null;
            while (reading) {
                // decodeElementIndex returns the index of the next element present in the input,
                // in input order, and DECODE_DONE once none remain.
                int index = input.decodeElementIndex(serialDescriptor);
                if (index != CompositeDecoder.DECODE_DONE) {
                    if (index == 0) {
                        seen |= 1;
                        // The current value is passed as the previous one, so a repeated key
                        // replaces the earlier value.
                        error = (String) input.decodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, error);
                    } else if (index == 1) {
                        message = (String) input.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, message);
                        seen |= 2;
                    } else {
                        // An index outside 0..1 throws rather than being skipped.
                        throw new UnknownFieldException(index);
                    }
                } else {
                    reading = false;
                }
            }
            input.endStructure(serialDescriptor);
            // Example: input with only message "x" ends with seen = 2, so the constructor leaves
            // error null and sets message to "x".
            return new ApiError(seen, error, message);
        }
    }

    public static final class Companion {
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }
}
