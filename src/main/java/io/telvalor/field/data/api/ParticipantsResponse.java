/*
 * Wraps the list of participant classes carried in one response, read and written through
 * kotlinx.serialization. The list serializer is built once in the outer class's static block and
 * stored in $childSerializers at index 0. childSerializers(), deserialize and serialize all read
 * it from there. Decoding collects the list and one presence bit, and the bit-checking constructor
 * rejects input that has no classes key.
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

import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class ParticipantsResponse {
   /**
    * Required. It is read with the non-nullable element call, and the constructor throws if the
    * key never appeared.
    */
   public final List<ParticipantClassResponse> classes;
   public static final ParticipantsResponse.Companion Companion = new ParticipantsResponse.Companion();
   /**
    * Per-element serializers in descriptor order; it has a single slot, holding the list
    * serializer.
    */
   public static final KSerializer[] $childSerializers;

   // Used by the serializer: bit 1 of seen marks that "classes" was present in the input.
   public ParticipantsResponse(int seen, List classes) {
      if (1 != (seen & 1)) {
         // "classes" is required; this call reports the missing field by throwing
         PluginExceptionsKt.throwMissingFieldException(seen, 1, ParticipantsResponse.$serializer.INSTANCE.getDescriptor());
         throw null;
      }
      this.classes = classes;
   }

   @Override
   public final String toString() {
      return "ParticipantsResponse(classes=" + this.classes + ")";
   }

   @Override
   public final int hashCode() {
      // Delegates to the list's own hashCode, which under the List contract combines the item
      // hashes in order.
      return this.classes.hashCode();
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ParticipantsResponse)) {
         return false;
      } else {
         ParticipantsResponse response = (ParticipantsResponse)other;
         // Null-safe comparison of the two lists; List equality compares items pairwise in order.
         return Intrinsics.areEqual(this.classes, response.classes);
      }
   }

   static {
      // Built once here, so every decode and encode reuses one list serializer whose items go
      // through the participant class serializer.
      $childSerializers = new KSerializer[]{new ArrayListSerializer(ParticipantClassResponse.$serializer.INSTANCE)};
   }

   public static final class Companion {
      public final KSerializer serializer() {
         return ParticipantsResponse.$serializer.INSTANCE;
      }
   }

   public static final class $serializer implements GeneratedSerializer {
      public static final int $stable = 8;
      public static final ParticipantsResponse.$serializer INSTANCE;
      private static final SerialDescriptor descriptor;

      private $serializer() {
      }

      /**
       * Returns the same shared list serializer, in a new one-slot array on each call.
       */
      @Override
      public final KSerializer[] childSerializers() {
         return new KSerializer[]{ParticipantsResponse.$childSerializers[0]};
      }

      @Override
      public KSerializer[] typeParametersSerializers() {
         return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
      }

      @Override
      public final SerialDescriptor getDescriptor() {
         return descriptor;
      }

      /**
       * Loops until DECODE_DONE. Index 0 stores the list and sets bit 1, and the constructor
       * throws after endStructure if that bit never got set.
       */
      @Override
      public final ParticipantsResponse deserialize(Decoder decoder) {
         SerialDescriptor serialDesc = descriptor;
         CompositeDecoder input = decoder.beginStructure(serialDesc);
         KSerializer[] childSerializers = ParticipantsResponse.$childSerializers;
         int seen = 0;
         List classes = null;
         boolean reading = true;

         while(reading) {
            int index = input.decodeElementIndex(serialDesc);
            switch (index) {
               case CompositeDecoder.DECODE_DONE:
                  reading = false;
                  break;
               case 0:
                  // The current list is passed as the previous value the decoder takes; the result
                  // read here becomes the field.
                  classes = (List)input.decodeSerializableElement(serialDesc, 0, childSerializers[0], classes);
                  seen |= 1;
                  break;
               // Any index besides 0 and DECODE_DONE ends decoding with UnknownFieldException.
               default:
                  throw new UnknownFieldException(index);
            }
         }

         input.endStructure(serialDesc);
         return new ParticipantsResponse(seen, classes);
      }

      /**
       * Has no null check and no default test: the classes element is always written, through the
       * same list serializer that decoding uses.
       */
      public final void serialize(Encoder encoder, ParticipantsResponse value) {
         SerialDescriptor serialDesc = descriptor;
         CompositeEncoder output = encoder.beginStructure(serialDesc);
         output.encodeSerializableElement(serialDesc, 0, ParticipantsResponse.$childSerializers[0], value.classes);
         output.endStructure(serialDesc);
      }

      @Override
      public void serialize(Encoder encoder, Object value) {
         this.serialize(encoder, (ParticipantsResponse)value);
      }

      static {
         ParticipantsResponse.$serializer serializer = new ParticipantsResponse.$serializer();
         INSTANCE = serializer;
         // One element, with the wire key classes, marked as not optional.
         PluginGeneratedSerialDescriptor elements = new PluginGeneratedSerialDescriptor("io.telvalor.field.data.api.ParticipantsResponse", serializer, 1);
         elements.addElement("classes", false);
         descriptor = elements;
      }
   }
}
