/*
 * Carries a single required token string that kotlinx.serialization reads and writes. Callers
 * build it with the one-argument constructor, while the decode path uses the mask-taking
 * constructor, which throws when the token key is absent. serialize writes the token with no null
 * or default check. deserialize accepts only index 0, so any other element index ends decoding
 * with an error.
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

public final class ValidateTokenRequest {
   /**
    * Required on decode. The one-argument constructor stores whatever it is given.
    */
   public final String token;
   public static final ValidateTokenRequest.Companion Companion = new ValidateTokenRequest.Companion();

   // Used by the serializer: bit 1 of seen marks that "token" was present in the input.
   public ValidateTokenRequest(int seen, String token) {
      if (1 != (seen & 1)) {
         // "token" is required; this call reports the missing field by throwing
         PluginExceptionsKt.throwMissingFieldException(seen, 1, ValidateTokenRequest.$serializer.INSTANCE.getDescriptor());
         throw null;
      }
      this.token = token;
   }

   /**
    * Plain constructor for callers. It takes no presence mask, so no presence check runs here.
    */
   public ValidateTokenRequest(String token) {
      this.token = token;
   }

   @Override
   public final String toString() {
      return "ValidateTokenRequest(token=" + this.token + ")";
   }

   @Override
   public final int hashCode() {
      // Equals the token's String hash, so requests with equal tokens hash alike; for token "ab"
      // that is 97 * 31 + 98 = 3105.
      return this.token.hashCode();
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ValidateTokenRequest)) {
         return false;
      } else {
         ValidateTokenRequest request = (ValidateTokenRequest)other;
         // Compares only the tokens, with null-safe equality.
         return Intrinsics.areEqual(this.token, request.token);
      }
   }

   public static final class Companion {
      public final KSerializer serializer() {
         return ValidateTokenRequest.$serializer.INSTANCE;
      }
   }

   /**
    * Shared serializer for the one-element descriptor built in its static block.
    */
   public static final class $serializer implements GeneratedSerializer {
      public static final int $stable = 8;
      public static final ValidateTokenRequest.$serializer INSTANCE;
      private static final SerialDescriptor descriptor;

      private $serializer() {
      }

      /**
       * Only the plain string serializer, since the single element is a non-nullable string.
       */
      @Override
      public final KSerializer[] childSerializers() {
         return new KSerializer[]{StringSerializer.INSTANCE};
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
       * Reads until DECODE_DONE, taking the token with decodeStringElement. If no token was read,
       * the constructor throws after endStructure has run.
       */
      @Override
      public final ValidateTokenRequest deserialize(Decoder decoder) {
         SerialDescriptor serialDesc = descriptor;
         CompositeDecoder input = decoder.beginStructure(serialDesc);
         int seen = 0;
         String token = null;
         boolean reading = true;

         while(reading) {
            int index = input.decodeElementIndex(serialDesc);
            switch (index) {
               case CompositeDecoder.DECODE_DONE:
                  reading = false;
                  break;
               case 0:
                  token = input.decodeStringElement(serialDesc, 0);
                  seen |= 1;
                  break;
               // Any index besides 0 and DECODE_DONE ends decoding with UnknownFieldException.
               default:
                  throw new UnknownFieldException(index);
            }
         }

         input.endStructure(serialDesc);
         return new ValidateTokenRequest(seen, token);
      }

      /**
       * Writes the token unconditionally with encodeStringElement, the counterpart of the decode
       * call.
       */
      public final void serialize(Encoder encoder, ValidateTokenRequest value) {
         SerialDescriptor serialDesc = descriptor;
         CompositeEncoder output = encoder.beginStructure(serialDesc);
         output.encodeStringElement(serialDesc, 0, value.token);
         output.endStructure(serialDesc);
      }

      @Override
      public void serialize(Encoder encoder, Object value) {
         this.serialize(encoder, (ValidateTokenRequest)value);
      }

      static {
         // INSTANCE is set before the descriptor, which is given the serializer on construction.
         ValidateTokenRequest.$serializer serializer = new ValidateTokenRequest.$serializer();
         INSTANCE = serializer;
         // One element with the wire key token, marked as not optional.
         PluginGeneratedSerialDescriptor elements = new PluginGeneratedSerialDescriptor("io.telvalor.field.data.api.ValidateTokenRequest", serializer, 1);
         elements.addElement("token", false);
         descriptor = elements;
      }
   }
}
