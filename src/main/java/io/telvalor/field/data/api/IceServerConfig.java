/*
 * Describes one server entry: a required list of URL strings plus an optional username and
 * credential, with a kotlinx.serialization serializer for it. Deserialization reads keys in any
 * order. It stores each value and sets its bit (1 for urls, 2 for username, 4 for credential),
 * then passes the mask to the constructor. The constructor throws when urls is absent and sets any
 * optional field whose bit is clear to null. Serialization always writes urls, and writes the
 * other two only when they are non-null or the encoder wants defaults. The Companion returns the
 * single serializer instance.
 */
package io.telvalor.field.data.api;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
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

public final class IceServerConfig {

    public static final Companion Companion = new Companion();

    public final List<String> urls;
    public final String username;
    public final String credential;

    // seen holds one bit per field that was present in the decoded input
    public IceServerConfig(int seen, List urls, String username, String credential) {
        // Only urls (bit 1) is required; bits 2 and 4 mark username and credential. Input with
        // urls and credential but no username gives seen = 5. That passes this test and leaves
        // username null.
        if (1 == (seen & 1)) {
            this.urls = urls;
            if ((seen & 2) == 0) {
                this.username = null;
            } else {
                this.username = username;
            }
            if ((seen & 4) == 0) {
                this.credential = null;
            } else {
                this.credential = credential;
            }
        } else {
            // Mask 1 names the only required element, so the exception reports urls as missing.
            PluginExceptionsKt.throwMissingFieldException(seen, 1, $serializer.INSTANCE.getDescriptor());
            // throwMissingFieldException throws, so this is not reached. Ending the branch with a
            // throw lets Java treat the final fields as assigned on every normal path.
            throw null;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof IceServerConfig)) {
            return false;
        }
        IceServerConfig iceServerConfig = (IceServerConfig) other;
        if (!Intrinsics.areEqual(this.urls, iceServerConfig.urls)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.username, iceServerConfig.username)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.credential, iceServerConfig.credential)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // urls is required and hashed directly, while each optional field adds 0 when null. Each
        // step multiplies by 31 before the next field is added, in the same order as equals.
        int hashCode = this.urls.hashCode() * 31;
        hashCode = (hashCode + (this.username == null ? 0 : this.username.hashCode())) * 31;
        return hashCode + (this.credential != null ? this.credential.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("IceServerConfig(urls=");
        sb.append(this.urls);
        sb.append(", username=");
        sb.append(this.username);
        sb.append(", credential=");
        return sb.append(this.credential).append(")").toString();
    }

    public static final class $serializer implements GeneratedSerializer {

        public static final $serializer INSTANCE = new $serializer();

        public static final int $stable;

        private static final SerialDescriptor descriptor;

        private $serializer() {
        }

        static {
            $stable = 8;
            // Element order fixes the indexes used below: 0 is urls, 1 is username and 2 is
            // credential. The count 3 must match the addElement calls.
            PluginGeneratedSerialDescriptor pluginDescriptor = new PluginGeneratedSerialDescriptor("io.telvalor.field.data.api.IceServerConfig", INSTANCE, 3);
            // urls is required (false), while username and credential are optional (true).
            pluginDescriptor.addElement("urls", false);
            pluginDescriptor.addElement("username", true);
            pluginDescriptor.addElement("credential", true);
            descriptor = pluginDescriptor;
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        public final void serialize(Encoder encoder, IceServerConfig iceServerConfig) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(iceServerConfig, "value");
            SerialDescriptor serialDescriptor = descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDescriptor);
            // A fresh list-of-strings serializer is built for each call, and urls is always
            // written.
            output.encodeSerializableElement(serialDescriptor, 0, new ArrayListSerializer(StringSerializer.INSTANCE), iceServerConfig.urls);
            // username and credential are each left out when null, unless the format asks for
            // defaults.
            if (output.shouldEncodeElementDefault(serialDescriptor, 1) || iceServerConfig.username != null) {
                output.encodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, iceServerConfig.username);
            }
            if (output.shouldEncodeElementDefault(serialDescriptor, 2) || iceServerConfig.credential != null) {
                output.encodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, iceServerConfig.credential);
            }
            output.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (IceServerConfig) value);
        }

        @Override
        public final KSerializer[] childSerializers() {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            KSerializer usernameSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
            KSerializer credentialSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
            // Order matches the descriptor: a list of strings, then two nullable strings.
            return new KSerializer[]{new ArrayListSerializer(StringSerializer.INSTANCE), usernameSerializer, credentialSerializer};
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }

        @Override
        public final IceServerConfig deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder input = decoder.beginStructure(serialDescriptor);
            List urls = null;
            int seen = 0;
            boolean reading = true;
            String username = null;
            String credential = null;
            while (reading) {
                int index = input.decodeElementIndex(serialDescriptor);
                if (index != CompositeDecoder.DECODE_DONE) {
                    // The nested tests dispatch on index: 0 is urls, 1 is username, 2 is
                    // credential, and any other index throws UnknownFieldException.
                    if (index != 0) {
                        if (index != 1) {
                            if (index != 2) {
                                throw new UnknownFieldException(index);
                            }
                            credential = (String) input.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, credential);
                            seen |= 4;
                        } else {
                            username = (String) input.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, username);
                            seen |= 2;
                        }
                    } else {
                        // The previously decoded list is passed in as the prior value for this
                        // element.
                        urls = (List) input.decodeSerializableElement(serialDescriptor, 0, new ArrayListSerializer(StringSerializer.INSTANCE), urls);
                        seen |= 1;
                    }
                } else {
                    reading = false;
                }
            }
            input.endStructure(serialDescriptor);
            // Example: input with urls ["a"] and username "u" ends with seen = 3, so credential
            // comes out null.
            return new IceServerConfig(seen, urls, username, credential);
        }
    }

    public static final class Companion {
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }
}
