/*
 * Holds one participant record that kotlinx.serialization reads and writes, with a required id and
 * six optional text fields. Decoding goes through $serializer.deserialize. It walks the element
 * indices from the descriptor built in the serializer's static block, collects values and a
 * bitmask of the keys it met, and hands both to the mask-taking constructor. Encoding goes through
 * serialize, which always writes id and writes each optional field only when it is non-null or the
 * encoder asks for defaults. Companion.serializer hands out the single shared serializer instance.
 */
package io.telvalor.field.data.api;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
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

public final class ParticipantResponse {
   /**
    * Static entry point for getting the shared serializer through Companion.serializer().
    */
   public static final ParticipantResponse.Companion Companion = new ParticipantResponse.Companion();
   /**
    * Required: the decode path sets it only from decodeStringElement, and the constructor throws
    * when its bit is missing.
    */
   public final String id;
   /**
    * This field and the five below are optional. Each is null when its key was absent or carried
    * an explicit null.
    */
   public final String name;
   public final String bib;
   public final String status;
   public final String deviceToken;
   public final String classTitle;
   public final String classColor;

   // Used by the serializer: each bit of seen marks a field that was present in the input.
   public ParticipantResponse(int seen, String id, String name, String bib, String status, String deviceToken, String classTitle, String classColor) {
      if (1 != (seen & 1)) {
         // "id" is required; this call reports the missing field by throwing
         PluginExceptionsKt.throwMissingFieldException(seen, 1, ParticipantResponse.$serializer.INSTANCE.getDescriptor());
         // Reached only if the call above returned, which the compiler cannot rule out; the throw
         // ends the branch so construction never continues without an id.
         throw null;
      }
      this.id = id;
      // When a bit is clear, the matching parameter is ignored and the field is forced to null.
      // Bits follow descriptor order: name 2, bib 4, status 8, deviceToken 16, classTitle 32,
      // classColor 64. Input with only id, bib and class_color gives seen = 1 | 4 | 64 = 69.
      if ((seen & 2) == 0) {
         this.name = null;
      } else {
         this.name = name;
      }

      if ((seen & 4) == 0) {
         this.bib = null;
      } else {
         this.bib = bib;
      }

      if ((seen & 8) == 0) {
         this.status = null;
      } else {
         this.status = status;
      }

      if ((seen & 16) == 0) {
         this.deviceToken = null;
      } else {
         this.deviceToken = deviceToken;
      }

      if ((seen & 32) == 0) {
         this.classTitle = null;
      } else {
         this.classTitle = classTitle;
      }

      if ((seen & 64) == 0) {
         this.classColor = null;
      } else {
         this.classColor = classColor;
      }

   }

   @Override
   public final boolean equals(Object other) {
      // Checks identity first, then type, then the fields in declaration order with null-safe
      // equality, so two records with null in the same optional field still compare equal.
      if (this == other) {
         return true;
      } else if (!(other instanceof ParticipantResponse)) {
         return false;
      } else {
         ParticipantResponse response = (ParticipantResponse)other;
         if (!Intrinsics.areEqual(this.id, response.id)) {
            return false;
         } else if (!Intrinsics.areEqual(this.name, response.name)) {
            return false;
         } else if (!Intrinsics.areEqual(this.bib, response.bib)) {
            return false;
         } else if (!Intrinsics.areEqual(this.status, response.status)) {
            return false;
         } else if (!Intrinsics.areEqual(this.deviceToken, response.deviceToken)) {
            return false;
         } else if (!Intrinsics.areEqual(this.classTitle, response.classTitle)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.classColor, response.classColor);
         }
      }
   }

   @Override
   public final int hashCode() {
      // Uses the usual 31-based polynomial over all seven fields in declaration order, with null
      // counting as 0; id is hashed with no null check. For id "a" and every optional field null,
      // 97 is multiplied by 31 six times with int wraparound, and 0 is added last.
      int result = this.id.hashCode() * 31;
      result = (result + (this.name == null ? 0 : this.name.hashCode())) * 31;
      result = (result + (this.bib == null ? 0 : this.bib.hashCode())) * 31;
      result = (result + (this.status == null ? 0 : this.status.hashCode())) * 31;
      result = (result + (this.deviceToken == null ? 0 : this.deviceToken.hashCode())) * 31;
      result = (result + (this.classTitle == null ? 0 : this.classTitle.hashCode())) * 31;
      return result + (this.classColor != null ? this.classColor.hashCode() : 0);
   }

   @Override
   public final String toString() {
      // Includes all seven fields, showing absent ones as null.
      return "ParticipantResponse(id=" + this.id + ", name=" + this.name + ", bib=" + this.bib + ", status=" + this.status + ", deviceToken=" + this.deviceToken + ", classTitle=" + this.classTitle + ", classColor=" + this.classColor + ")";
   }

   /**
    * Single shared serializer. The descriptor built in its static block fixes the element indices
    * that both deserialize and serialize switch on.
    */
   public static final class $serializer implements GeneratedSerializer {
      public static final int $stable = 8;
      public static final ParticipantResponse.$serializer INSTANCE;
      private static final SerialDescriptor descriptor;

      private $serializer() {
      }

      /**
       * Returns one serializer per element in descriptor order. Only id gets the plain string
       * serializer; the other six are wrapped with getNullable so a null value is allowed.
       */
      @Override
      public final KSerializer[] childSerializers() {
         StringSerializer stringSerializer = StringSerializer.INSTANCE;
         return new KSerializer[]{stringSerializer, BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
      }

      /**
       * The type has no generic parameters, so the shared empty array is returned.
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
       * Reads elements in whatever order the decoder yields them until DECODE_DONE, then leaves
       * presence checks to the constructor. A missing id therefore surfaces as a missing-field
       * exception after endStructure has already run.
       */
      @Override
      public final ParticipantResponse deserialize(Decoder decoder) {
         SerialDescriptor serialDesc = descriptor;
         CompositeDecoder input = decoder.beginStructure(serialDesc);
         // seen starts at 0 and gains one bit per key read; the value locals start null, so an
         // absent key stays null.
         int seen = 0;
         String id = null;
         String name = null;
         String bib = null;
         String status = null;
         String deviceToken = null;
         String classTitle = null;
         String classColor = null;
         boolean reading = true;

         while(reading) {
            int index = input.decodeElementIndex(serialDesc);
            switch (index) {
               case CompositeDecoder.DECODE_DONE:
                  reading = false;
                  break;
               case 0:
                  id = input.decodeStringElement(serialDesc, 0);
                  seen |= 1;
                  break;
               case 1:
                  // The bit is set even when null is read, so an explicit null and a missing key
                  // both end as a null field. The current local is passed as the previous value
                  // the decoder takes.
                  name = (String)input.decodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, name);
                  seen |= 2;
                  break;
               case 2:
                  bib = (String)input.decodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, bib);
                  seen |= 4;
                  break;
               case 3:
                  status = (String)input.decodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, status);
                  seen |= 8;
                  break;
               case 4:
                  deviceToken = (String)input.decodeNullableSerializableElement(serialDesc, 4, StringSerializer.INSTANCE, deviceToken);
                  seen |= 16;
                  break;
               case 5:
                  classTitle = (String)input.decodeNullableSerializableElement(serialDesc, 5, StringSerializer.INSTANCE, classTitle);
                  seen |= 32;
                  break;
               case 6:
                  classColor = (String)input.decodeNullableSerializableElement(serialDesc, 6, StringSerializer.INSTANCE, classColor);
                  seen |= 64;
                  break;
               // Any other index, including one a decoder returns for a key outside the
               // descriptor, stops decoding with UnknownFieldException.
               default:
                  throw new UnknownFieldException(index);
            }
         }

         input.endStructure(serialDesc);
         return new ParticipantResponse(seen, id, name, bib, status, deviceToken, classTitle, classColor);
      }

      /**
       * Writes id unconditionally. Each optional field is skipped when null unless
       * shouldEncodeElementDefault says otherwise, so a format set not to encode defaults leaves
       * null fields out instead of writing null.
       */
      public final void serialize(Encoder encoder, ParticipantResponse value) {
         SerialDescriptor serialDesc = descriptor;
         CompositeEncoder output = encoder.beginStructure(serialDesc);
         output.encodeStringElement(serialDesc, 0, value.id);
         if (output.shouldEncodeElementDefault(serialDesc, 1) || value.name != null) {
            output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, value.name);
         }

         if (output.shouldEncodeElementDefault(serialDesc, 2) || value.bib != null) {
            output.encodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, value.bib);
         }

         if (output.shouldEncodeElementDefault(serialDesc, 3) || value.status != null) {
            output.encodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, value.status);
         }

         if (output.shouldEncodeElementDefault(serialDesc, 4) || value.deviceToken != null) {
            output.encodeNullableSerializableElement(serialDesc, 4, StringSerializer.INSTANCE, value.deviceToken);
         }

         if (output.shouldEncodeElementDefault(serialDesc, 5) || value.classTitle != null) {
            output.encodeNullableSerializableElement(serialDesc, 5, StringSerializer.INSTANCE, value.classTitle);
         }

         if (output.shouldEncodeElementDefault(serialDesc, 6) || value.classColor != null) {
            output.encodeNullableSerializableElement(serialDesc, 6, StringSerializer.INSTANCE, value.classColor);
         }

         output.endStructure(serialDesc);
      }

      /**
       * Untyped bridge required by the serializer interface; a value of any other type fails the
       * cast with ClassCastException.
       */
      @Override
      public void serialize(Encoder encoder, Object value) {
         this.serialize(encoder, (ParticipantResponse)value);
      }

      static {
         // INSTANCE is assigned before the descriptor is built, because the descriptor constructor
         // is handed the serializer itself.
         ParticipantResponse.$serializer serializer = new ParticipantResponse.$serializer();
         INSTANCE = serializer;
         // The count of seven matches the seven addElement calls. The boolean marks whether a key
         // may be absent, so only id is required, and deviceToken travels under the key
         // device_token.
         PluginGeneratedSerialDescriptor elements = new PluginGeneratedSerialDescriptor("io.telvalor.field.data.api.ParticipantResponse", serializer, 7);
         elements.addElement("id", false);
         elements.addElement("name", true);
         elements.addElement("bib", true);
         elements.addElement("status", true);
         elements.addElement("device_token", true);
         elements.addElement("class_title", true);
         elements.addElement("class_color", true);
         descriptor = elements;
      }
   }

   /**
    * Holds no state; serializer() just returns the shared INSTANCE.
    */
   public static final class Companion {
      public final KSerializer serializer() {
         return ParticipantResponse.$serializer.INSTANCE;
      }
   }
}
