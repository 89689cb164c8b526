/*
 * Carries a required boolean and ten optional values: four strings, three boolean flags, a list of
 * ICE server settings, an integer and an encoding settings object, all read and written through
 * kotlinx.serialization. $serializer.deserialize reads elements by descriptor index, records
 * presence in an 11-bit mask and passes everything to the mask-checking constructor, which nulls
 * every field whose bit is clear. serialize always writes valid and writes each optional value
 * only when it is non-null or the encoder wants defaults. The ICE server list serializer lives at
 * index 8 of $childSerializers and is shared by all three serializer methods.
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
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class ValidateResponse {
   /**
    * Required. The decode path throws when this key is absent, so the false placeholder never
    * reaches a built object.
    */
   public final boolean valid;
   public final String token;
   public final String broadcastId;
   public final String shortCode;
   public final String websocketStreamerUrl;
   /**
    * Boxed so that an absent key yields null rather than false; the next two flags work the same
    * way.
    */
   public final Boolean hasPassword;
   public final Boolean hasParticipants;
   public final Boolean allowGpsDevices;
   /**
    * Null when the key was absent, while an empty array in the input decodes to an empty list,
    * which is distinct from null.
    */
   public final List<IceServerConfig> iceServers;
   /**
    * Boxed so that absence is null rather than 0.
    */
   public final Integer passwordVersion;
   public final EncodingConfig encoding;
   public static final ValidateResponse.Companion Companion = new ValidateResponse.Companion();
   /**
    * Eleven slots in descriptor order.
    */
   public static final KSerializer[] $childSerializers;

   // Used by the serializer: each bit of seen marks a field that was present in the input.
   public ValidateResponse(int seen, boolean valid, String token, String broadcastId, String shortCode, String websocketStreamerUrl, Boolean hasPassword, Boolean hasParticipants, Boolean allowGpsDevices, List iceServers, Integer passwordVersion, EncodingConfig encoding) {
      if (1 != (seen & 1)) {
         // "valid" is required; this call reports the missing field by throwing
         PluginExceptionsKt.throwMissingFieldException(seen, 1, ValidateResponse.$serializer.INSTANCE.getDescriptor());
         throw null;
      }
      this.valid = valid;
      // Bits run in descriptor order: token is 2, broadcastId 4, shortCode 8, websocketStreamerUrl
      // 16, the three flags 32, 64 and 128, iceServers 256, passwordVersion 512 and encoding 1024; valid true with token and
      // iceServers gives seen = 1 | 2 | 256 = 259.
      if ((seen & 2) == 0) {
         this.token = null;
      } else {
         this.token = token;
      }

      if ((seen & 4) == 0) {
         this.broadcastId = null;
      } else {
         this.broadcastId = broadcastId;
      }

      if ((seen & 8) == 0) {
         this.shortCode = null;
      } else {
         this.shortCode = shortCode;
      }

      if ((seen & 16) == 0) {
         this.websocketStreamerUrl = null;
      } else {
         this.websocketStreamerUrl = websocketStreamerUrl;
      }

      if ((seen & 32) == 0) {
         this.hasPassword = null;
      } else {
         this.hasPassword = hasPassword;
      }

      if ((seen & 64) == 0) {
         this.hasParticipants = null;
      } else {
         this.hasParticipants = hasParticipants;
      }

      if ((seen & 128) == 0) {
         this.allowGpsDevices = null;
      } else {
         this.allowGpsDevices = allowGpsDevices;
      }

      // Keeps the very list object the decoder produced; the constructor assigns it without making
      // a copy.
      if ((seen & 256) == 0) {
         this.iceServers = null;
      } else {
         this.iceServers = iceServers;
      }

      if ((seen & 512) == 0) {
         this.passwordVersion = null;
      } else {
         this.passwordVersion = passwordVersion;
      }

      if ((seen & 1024) == 0) {
         this.encoding = null;
      } else {
         this.encoding = encoding;
      }

   }

   @Override
   public final String toString() {
      // Prints all eleven fields; websocketStreamerUrl appears under the label wsStreamerUrl.
      return "ValidateResponse(valid=" + this.valid + ", token=" + this.token + ", broadcastId=" + this.broadcastId + ", shortCode=" + this.shortCode + ", wsStreamerUrl=" + this.websocketStreamerUrl + ", hasPassword=" + this.hasPassword + ", hasParticipants=" + this.hasParticipants + ", allowGpsDevices=" + this.allowGpsDevices + ", iceServers=" + this.iceServers + ", passwordVersion=" + this.passwordVersion + ", encoding=" + this.encoding + ")";
   }

   @Override
   public final int hashCode() {
      // Boolean.hashCode gives 1231 for true and 1237 for false. Each later field adds its hash,
      // or 0 for null, with a multiply by 31 between steps. With valid false and every other field
      // null, the result is 1237 multiplied by 31 ten times, wrapping in int.
      int result = Boolean.hashCode(this.valid) * 31;
      result = (result + (this.token == null ? 0 : this.token.hashCode())) * 31;
      result = (result + (this.broadcastId == null ? 0 : this.broadcastId.hashCode())) * 31;
      result = (result + (this.shortCode == null ? 0 : this.shortCode.hashCode())) * 31;
      result = (result + (this.websocketStreamerUrl == null ? 0 : this.websocketStreamerUrl.hashCode())) * 31;
      result = (result + (this.hasPassword == null ? 0 : this.hasPassword.hashCode())) * 31;
      result = (result + (this.hasParticipants == null ? 0 : this.hasParticipants.hashCode())) * 31;
      result = (result + (this.allowGpsDevices == null ? 0 : this.allowGpsDevices.hashCode())) * 31;
      result = (result + (this.iceServers == null ? 0 : this.iceServers.hashCode())) * 31;
      result = (result + (this.passwordVersion == null ? 0 : this.passwordVersion.hashCode())) * 31;
      return result + (this.encoding != null ? this.encoding.hashCode() : 0);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ValidateResponse)) {
         return false;
      } else {
         ValidateResponse response = (ValidateResponse)other;
         // valid is a primitive and is compared directly. The rest use null-safe equals, so the
         // list is compared item by item through each IceServerConfig's own equals.
         if (this.valid != response.valid) {
            return false;
         } else if (!Intrinsics.areEqual(this.token, response.token)) {
            return false;
         } else if (!Intrinsics.areEqual(this.broadcastId, response.broadcastId)) {
            return false;
         } else if (!Intrinsics.areEqual(this.shortCode, response.shortCode)) {
            return false;
         } else if (!Intrinsics.areEqual(this.websocketStreamerUrl, response.websocketStreamerUrl)) {
            return false;
         } else if (!Intrinsics.areEqual(this.hasPassword, response.hasPassword)) {
            return false;
         } else if (!Intrinsics.areEqual(this.hasParticipants, response.hasParticipants)) {
            return false;
         } else if (!Intrinsics.areEqual(this.allowGpsDevices, response.allowGpsDevices)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.iceServers, response.iceServers) && Intrinsics.areEqual(this.passwordVersion, response.passwordVersion) && Intrinsics.areEqual(this.encoding, response.encoding);
         }
      }
   }

   static {
      // only the ice server list needs a serializer built from another class
      $childSerializers = new KSerializer[]{null, null, null, null, null, null, null, null, new ArrayListSerializer(IceServerConfig.$serializer.INSTANCE), null, null};
   }

   public static final class Companion {
      public final KSerializer serializer() {
         return ValidateResponse.$serializer.INSTANCE;
      }
   }

   /**
    * Shared serializer. The descriptor built in its static block fixes the eleven indices used in
    * both directions.
    */
   public static final class $serializer implements GeneratedSerializer {
      public static final int $stable = 8;
      public static final ValidateResponse.$serializer INSTANCE;
      private static final SerialDescriptor descriptor;

      private $serializer() {
      }

      /**
       * Element serializers in descriptor order: the plain boolean serializer for valid and
       * nullable wrappers for the rest. Index 8 wraps the shared list serializer and index 10
       * wraps the serializer from EncodingConfig's companion.
       */
      @Override
      public final KSerializer[] childSerializers() {
         KSerializer[] childSerializers = ValidateResponse.$childSerializers;
         BooleanSerializer booleanSerializer = BooleanSerializer.INSTANCE;
         StringSerializer stringSerializer = StringSerializer.INSTANCE;
         return new KSerializer[]{booleanSerializer, BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(booleanSerializer), BuiltinSerializersKt.getNullable(booleanSerializer), BuiltinSerializersKt.getNullable(booleanSerializer), BuiltinSerializersKt.getNullable(childSerializers[8]), BuiltinSerializersKt.getNullable(IntSerializer.INSTANCE), BuiltinSerializersKt.getNullable(EncodingConfig.Companion.serializer())};
      }

      /**
       * The type has no generic parameters.
       */
      @Override
      public KSerializer[] typeParametersSerializers() {
         return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
      }

      @Override
      public final SerialDescriptor getDescriptor() {
         return descriptor;
      }

      /**
       * Reads elements in decoder order until DECODE_DONE, storing each known index's value and
       * setting its bit. The constructor then enforces that valid was present, after endStructure
       * has run.
       */
      @Override
      public final ValidateResponse deserialize(Decoder decoder) {
         SerialDescriptor serialDesc = descriptor;
         CompositeDecoder input = decoder.beginStructure(serialDesc);
         KSerializer[] childSerializers = ValidateResponse.$childSerializers;
         List iceServers = null;
         String token = null;
         String broadcastId = null;
         String shortCode = null;
         String websocketStreamerUrl = null;
         Boolean hasPassword = null;
         Boolean hasParticipants = null;
         Boolean allowGpsDevices = null;
         Integer passwordVersion = null;
         EncodingConfig encoding = null;
         boolean reading = true;
         int seen = 0;
         // Placeholder until index 0 is read; if it never is, the constructor throws instead of
         // using it.
         boolean valid = false;

         while(reading) {
            int index = input.decodeElementIndex(serialDesc);
            switch (index) {
               case CompositeDecoder.DECODE_DONE:
                  reading = false;
                  break;
               case 0:
                  valid = input.decodeBooleanElement(serialDesc, 0);
                  seen |= 1;
                  break;
               case 1:
                  token = (String)input.decodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, token);
                  seen |= 2;
                  break;
               case 2:
                  broadcastId = (String)input.decodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, broadcastId);
                  seen |= 4;
                  break;
               case 3:
                  shortCode = (String)input.decodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, shortCode);
                  seen |= 8;
                  break;
               case 4:
                  websocketStreamerUrl = (String)input.decodeNullableSerializableElement(serialDesc, 4, StringSerializer.INSTANCE, websocketStreamerUrl);
                  seen |= 16;
                  break;
               case 5:
                  hasPassword = (Boolean)input.decodeNullableSerializableElement(serialDesc, 5, BooleanSerializer.INSTANCE, hasPassword);
                  seen |= 32;
                  break;
               case 6:
                  hasParticipants = (Boolean)input.decodeNullableSerializableElement(serialDesc, 6, BooleanSerializer.INSTANCE, hasParticipants);
                  seen |= 64;
                  break;
               case 7:
                  allowGpsDevices = (Boolean)input.decodeNullableSerializableElement(serialDesc, 7, BooleanSerializer.INSTANCE, allowGpsDevices);
                  seen |= 128;
                  break;
               case 8:
                  // Reads through the list serializer at index 8 of $childSerializers, the same
                  // one serialize uses. The bit is set whether the list or null was read.
                  iceServers = (List)input.decodeNullableSerializableElement(serialDesc, 8, childSerializers[8], iceServers);
                  seen |= 256;
                  break;
               case 9:
                  passwordVersion = (Integer)input.decodeNullableSerializableElement(serialDesc, 9, IntSerializer.INSTANCE, passwordVersion);
                  seen |= 512;
                  break;
               case 10:
                  // EncodingConfig's serializer is looked up through its companion on every read
                  // of this element.
                  encoding = (EncodingConfig)input.decodeNullableSerializableElement(serialDesc, 10, EncodingConfig.Companion.serializer(), encoding);
                  seen |= 1024;
                  break;
               // Any index outside 0 to 10 other than DECODE_DONE ends decoding with
               // UnknownFieldException.
               default:
                  throw new UnknownFieldException(index);
            }
         }

         input.endStructure(serialDesc);
         return new ValidateResponse(seen, valid, token, broadcastId, shortCode, websocketStreamerUrl, hasPassword, hasParticipants, allowGpsDevices, iceServers, passwordVersion, encoding);
      }

      /**
       * valid is always written. Each optional value is skipped when null unless the encoder asks
       * for defaults, so under a format that omits defaults a reply holding only valid encodes as
       * that single key.
       */
      public final void serialize(Encoder encoder, ValidateResponse value) {
         SerialDescriptor serialDesc = descriptor;
         CompositeEncoder output = encoder.beginStructure(serialDesc);
         output.encodeBooleanElement(serialDesc, 0, value.valid);
         if (output.shouldEncodeElementDefault(serialDesc, 1) || value.token != null) {
            output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, value.token);
         }

         if (output.shouldEncodeElementDefault(serialDesc, 2) || value.broadcastId != null) {
            output.encodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, value.broadcastId);
         }

         if (output.shouldEncodeElementDefault(serialDesc, 3) || value.shortCode != null) {
            output.encodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, value.shortCode);
         }

         if (output.shouldEncodeElementDefault(serialDesc, 4) || value.websocketStreamerUrl != null) {
            output.encodeNullableSerializableElement(serialDesc, 4, StringSerializer.INSTANCE, value.websocketStreamerUrl);
         }

         if (output.shouldEncodeElementDefault(serialDesc, 5) || value.hasPassword != null) {
            output.encodeNullableSerializableElement(serialDesc, 5, BooleanSerializer.INSTANCE, value.hasPassword);
         }

         if (output.shouldEncodeElementDefault(serialDesc, 6) || value.hasParticipants != null) {
            output.encodeNullableSerializableElement(serialDesc, 6, BooleanSerializer.INSTANCE, value.hasParticipants);
         }

         if (output.shouldEncodeElementDefault(serialDesc, 7) || value.allowGpsDevices != null) {
            output.encodeNullableSerializableElement(serialDesc, 7, BooleanSerializer.INSTANCE, value.allowGpsDevices);
         }

         if (output.shouldEncodeElementDefault(serialDesc, 8) || value.iceServers != null) {
            // Uses the same list serializer as deserialize, so both directions agree on the list's
            // form.
            output.encodeNullableSerializableElement(serialDesc, 8, ValidateResponse.$childSerializers[8], value.iceServers);
         }

         if (output.shouldEncodeElementDefault(serialDesc, 9) || value.passwordVersion != null) {
            output.encodeNullableSerializableElement(serialDesc, 9, IntSerializer.INSTANCE, value.passwordVersion);
         }

         if (output.shouldEncodeElementDefault(serialDesc, 10) || value.encoding != null) {
            output.encodeNullableSerializableElement(serialDesc, 10, EncodingConfig.Companion.serializer(), value.encoding);
         }

         output.endStructure(serialDesc);
      }

      @Override
      public void serialize(Encoder encoder, Object value) {
         this.serialize(encoder, (ValidateResponse)value);
      }

      static {
         ValidateResponse.$serializer serializer = new ValidateResponse.$serializer();
         // INSTANCE is set before the descriptor is built, because the descriptor is handed the
         // serializer.
         INSTANCE = serializer;
         // The count of 11 must equal the number of element names registered below; the wire names
         // are snake_case, for example websocketStreamerUrl travels as "ws_streamer_url".
         PluginGeneratedSerialDescriptor elements = new PluginGeneratedSerialDescriptor("io.telvalor.field.data.api.ValidateResponse", serializer, 11);
         // valid is the only element registered as not optional; the other ten are passed true.
         elements.addElement("valid", false);
         elements.addElement("token", true);
         elements.addElement("broadcast_id", true);
         elements.addElement("short_code", true);
         elements.addElement("ws_streamer_url", true);
         elements.addElement("has_password", true);
         elements.addElement("has_participants", true);
         elements.addElement("allow_gps_devices", true);
         elements.addElement("ice_servers", true);
         elements.addElement("password_version", true);
         elements.addElement("encoding", true);
         descriptor = elements;
      }
   }
}
