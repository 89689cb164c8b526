package io.telvalor.field.data.api;

import E2.c_2;

import S2.j_2;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import p3.a;

import q3.Q_2;
import q3.T_2;
import q3.d0_2;
import q3.z_2;

import s3.t_2;

/**
 * Request body carrying one token; the token is required on decode and always written on encode.
 */
public final class ValidateTokenRequest {
   public final String token;
   public static final ValidateTokenRequest.Companion Companion = new ValidateTokenRequest.Companion();

   // Used by the serializer: bit 1 of seen marks that "token" was present in the input.
   public ValidateTokenRequest(int seen, String token) {
      // Without bit 1 set in seen, construction stops here, so a decoded request always carries a
      // token.
      if (1 != (seen & 1)) {
         // "token" is required; this call reports the missing field by throwing
         Q_2.e(seen, 1, ValidateTokenRequest.$serializer.INSTANCE.getDescriptor());
         throw null;
      }
      this.token = token;
   }

   /**
    * Direct constructor for building a request in code; it sets the token without the presence
    * check the serializer path uses.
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
      // hashCode dereferences token, so an instance built with a null token throws here while
      // equals still accepts it.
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
         return j_2.a(this.token, request.token);
      }
   }

   public static final class Companion {
      public final KSerializer serializer() {
         return ValidateTokenRequest.$serializer.INSTANCE;
      }
   }

   @c_2
   public static final class $serializer implements z_2 {
      public static final int $stable = 8;
      public static final ValidateTokenRequest.$serializer INSTANCE;
      private static final SerialDescriptor descriptor;

      private $serializer() {
      }

      @Override
      public final KSerializer[] childSerializers() {
         return new KSerializer[]{d0_2.a};
      }

      @Override
      public KSerializer[] typeParametersSerializers() {
         return Q_2.b;
      }

      @Override
      public final SerialDescriptor getDescriptor() {
         return descriptor;
      }

      @Override
      public final ValidateTokenRequest deserialize(Decoder decoder) {
         SerialDescriptor serialDesc = descriptor;
         a input = decoder.a(serialDesc);
         int seen = 0;
         String token = null;
         boolean reading = true;

         while(reading) {
            int index = input.u(serialDesc);
            switch (index) {
               case -1:
                  reading = false;
                  break;
               case 0:
                  // The token is read as a non-nullable string, so an explicit null in the input
                  // fails in the decoder.
                  token = input.m(serialDesc, 0);
                  seen |= 1;
                  break;
               default:
                  throw new m3.c_2(index);
            }
         }

         input.z(serialDesc);
         return new ValidateTokenRequest(seen, token);
      }

      public final void serialize(Encoder encoder, ValidateTokenRequest value) {
         SerialDescriptor serialDesc = descriptor;
         t_2 output = encoder.a(serialDesc);
         // The token is written unconditionally because the descriptor marks it as not optional.
         output.v(serialDesc, 0, value.token);
         output.w(serialDesc);
      }

      @Override
      public void serialize(Encoder encoder, Object value) {
         this.serialize(encoder, (ValidateTokenRequest)value);
      }

      static {
         ValidateTokenRequest.$serializer serializer = new ValidateTokenRequest.$serializer();
         INSTANCE = serializer;
         T_2 elements = new T_2("io.telvalor.field.data.api.ValidateTokenRequest", serializer, 1);
         elements.m("token", false);
         descriptor = elements;
      }
   }
}
