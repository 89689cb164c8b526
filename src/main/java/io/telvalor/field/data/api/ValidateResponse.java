package io.telvalor.field.data.api;

import S2.j_2;

import a3.n_2;

import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import p3.a;

import q3.Q_2;
import q3.T_2;
import q3.c_2;
import q3.d0_2;
import q3.f_2;
import q3.z_2;

import s3.t_2;

/**
 * Result of validating a token; valid is required, and every other field is null when the input
 * omits it.
 */
public final class ValidateResponse {
   public final boolean valid;
   public final String token;
   public final String broadcastId;
   public final String shortCode;
   public final String websocketStreamerUrl;
   /**
    * The flags are boxed Booleans so "absent" (null) can be told apart from an explicit false.
    */
   public final Boolean hasPassword;
   public final Boolean hasParticipants;
   public final Boolean allowGpsDevices;
   public final List<IceServerConfig> iceServers;
   public static final ValidateResponse.Companion Companion = new ValidateResponse.Companion();
   public static final KSerializer[] $childSerializers;

   // Used by the serializer: each bit of seen marks a field that was present in the input.
   public ValidateResponse(int seen, boolean valid, String token, String broadcastId, String shortCode, String websocketStreamerUrl, Boolean hasPassword, Boolean hasParticipants, Boolean allowGpsDevices, List iceServers) {
      if (1 != (seen & 1)) {
         // "valid" is required; this call reports the missing field by throwing
         Q_2.e(seen, 1, ValidateResponse.$serializer.INSTANCE.getDescriptor());
         throw null;
      }
      this.valid = valid;
      // Bits run in descriptor order: token is 2, broadcastId 4, shortCode 8, websocketStreamerUrl
      // 16, the three flags 32, 64 and 128, and iceServers 256; valid true with token and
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

      if ((seen & 256) == 0) {
         this.iceServers = null;
      } else {
         this.iceServers = iceServers;
      }

   }

   @Override
   public final String toString() {
      // The label "wsStreamerUrl" here differs from the field name, matching neither the field nor
      // the wire name exactly.
      return "ValidateResponse(valid=" + this.valid + ", token=" + this.token + ", broadcastId=" + this.broadcastId + ", shortCode=" + this.shortCode + ", wsStreamerUrl=" + this.websocketStreamerUrl + ", hasPassword=" + this.hasPassword + ", hasParticipants=" + this.hasParticipants + ", allowGpsDevices=" + this.allowGpsDevices + ", iceServers=" + this.iceServers + ")";
   }

   @Override
   public final int hashCode() {
      // valid is a primitive, so it is hashed without a null check; the remaining fields add 0
      // when null.
      int result = Boolean.hashCode(this.valid) * 31;
      result = (result + (this.token == null ? 0 : this.token.hashCode())) * 31;
      result = (result + (this.broadcastId == null ? 0 : this.broadcastId.hashCode())) * 31;
      result = (result + (this.shortCode == null ? 0 : this.shortCode.hashCode())) * 31;
      result = (result + (this.websocketStreamerUrl == null ? 0 : this.websocketStreamerUrl.hashCode())) * 31;
      result = (result + (this.hasPassword == null ? 0 : this.hasPassword.hashCode())) * 31;
      result = (result + (this.hasParticipants == null ? 0 : this.hasParticipants.hashCode())) * 31;
      result = (result + (this.allowGpsDevices == null ? 0 : this.allowGpsDevices.hashCode())) * 31;
      return result + (this.iceServers != null ? this.iceServers.hashCode() : 0);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ValidateResponse)) {
         return false;
      } else {
         ValidateResponse response = (ValidateResponse)other;
         // valid is compared with != because it is a primitive; the other fields use the
         // null-tolerant comparison.
         if (this.valid != response.valid) {
            return false;
         } else if (!j_2.a(this.token, response.token)) {
            return false;
         } else if (!j_2.a(this.broadcastId, response.broadcastId)) {
            return false;
         } else if (!j_2.a(this.shortCode, response.shortCode)) {
            return false;
         } else if (!j_2.a(this.websocketStreamerUrl, response.websocketStreamerUrl)) {
            return false;
         } else if (!j_2.a(this.hasPassword, response.hasPassword)) {
            return false;
         } else if (!j_2.a(this.hasParticipants, response.hasParticipants)) {
            return false;
         } else if (!j_2.a(this.allowGpsDevices, response.allowGpsDevices)) {
            return false;
         } else {
            return j_2.a(this.iceServers, response.iceServers);
         }
      }
   }

   static {
      // only the ice server list needs a serializer built from another class
      KSerializer[] childSerializers = new KSerializer[]{null, null, null, null, null, null, null, null, new c_2(IceServerConfig.$serializer.INSTANCE)};
      $childSerializers = childSerializers;
   }

   public static final class Companion {
      public final KSerializer serializer() {
         return ValidateResponse.$serializer.INSTANCE;
      }
   }

   @E2.c_2
   public static final class $serializer implements z_2 {
      public static final int $stable = 8;
      public static final ValidateResponse.$serializer INSTANCE;
      private static final SerialDescriptor descriptor;

      private $serializer() {
      }

      @Override
      public final KSerializer[] childSerializers() {
         KSerializer[] childSerializers = ValidateResponse.$childSerializers;
         f_2 booleanSerializer = f_2.a;
         d0_2 stringSerializer = d0_2.a;
         // The list serializer at index 8 is wrapped as nullable here, so ice_servers may be
         // absent or explicitly null.
         return new KSerializer[]{booleanSerializer, n_2.a0(stringSerializer), n_2.a0(stringSerializer), n_2.a0(stringSerializer), n_2.a0(stringSerializer), n_2.a0(booleanSerializer), n_2.a0(booleanSerializer), n_2.a0(booleanSerializer), n_2.a0(childSerializers[8])};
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
      public final ValidateResponse deserialize(Decoder decoder) {
         SerialDescriptor serialDesc = descriptor;
         a input = decoder.a(serialDesc);
         KSerializer[] childSerializers = ValidateResponse.$childSerializers;
         List iceServers = null;
         String token = null;
         String broadcastId = null;
         String shortCode = null;
         String websocketStreamerUrl = null;
         Boolean hasPassword = null;
         Boolean hasParticipants = null;
         Boolean allowGpsDevices = null;
         boolean reading = true;
         int seen = 0;
         // valid defaults to false only as a placeholder; the constructor rejects the result
         // unless index 0 was actually read.
         boolean valid = false;

         while(reading) {
            int index = input.u(serialDesc);
            switch (index) {
               case -1:
                  reading = false;
                  break;
               case 0:
                  // valid is decoded as a plain boolean, so an explicit null for "valid" fails
                  // rather than being treated as false.
                  valid = input.g(serialDesc, 0);
                  seen |= 1;
                  break;
               case 1:
                  token = (String)input.d(serialDesc, 1, d0_2.a, token);
                  seen |= 2;
                  break;
               case 2:
                  broadcastId = (String)input.d(serialDesc, 2, d0_2.a, broadcastId);
                  seen |= 4;
                  break;
               case 3:
                  shortCode = (String)input.d(serialDesc, 3, d0_2.a, shortCode);
                  seen |= 8;
                  break;
               case 4:
                  websocketStreamerUrl = (String)input.d(serialDesc, 4, d0_2.a, websocketStreamerUrl);
                  seen |= 16;
                  break;
               case 5:
                  hasPassword = (Boolean)input.d(serialDesc, 5, f_2.a, hasPassword);
                  seen |= 32;
                  break;
               case 6:
                  hasParticipants = (Boolean)input.d(serialDesc, 6, f_2.a, hasParticipants);
                  seen |= 64;
                  break;
               case 7:
                  allowGpsDevices = (Boolean)input.d(serialDesc, 7, f_2.a, allowGpsDevices);
                  seen |= 128;
                  break;
               case 8:
                  iceServers = (List)input.d(serialDesc, 8, childSerializers[8], iceServers);
                  seen |= 256;
                  break;
               default:
                  throw new m3.c_2(index);
            }
         }

         input.z(serialDesc);
         return new ValidateResponse(seen, valid, token, broadcastId, shortCode, websocketStreamerUrl, hasPassword, hasParticipants, allowGpsDevices, iceServers);
      }

      public final void serialize(Encoder encoder, ValidateResponse value) {
         SerialDescriptor serialDesc = descriptor;
         t_2 output = encoder.a(serialDesc);
         // The primitive boolean is written in two steps: the element index first, then its value.
         output.p(serialDesc, 0);
         output.m(value.valid);
         if (output.x(serialDesc) || value.token != null) {
            output.s(serialDesc, 1, d0_2.a, value.token);
         }

         if (output.x(serialDesc) || value.broadcastId != null) {
            output.s(serialDesc, 2, d0_2.a, value.broadcastId);
         }

         if (output.x(serialDesc) || value.shortCode != null) {
            output.s(serialDesc, 3, d0_2.a, value.shortCode);
         }

         if (output.x(serialDesc) || value.websocketStreamerUrl != null) {
            output.s(serialDesc, 4, d0_2.a, value.websocketStreamerUrl);
         }

         if (output.x(serialDesc) || value.hasPassword != null) {
            output.s(serialDesc, 5, f_2.a, value.hasPassword);
         }

         if (output.x(serialDesc) || value.hasParticipants != null) {
            output.s(serialDesc, 6, f_2.a, value.hasParticipants);
         }

         if (output.x(serialDesc) || value.allowGpsDevices != null) {
            output.s(serialDesc, 7, f_2.a, value.allowGpsDevices);
         }

         if (output.x(serialDesc) || value.iceServers != null) {
            output.s(serialDesc, 8, ValidateResponse.$childSerializers[8], value.iceServers);
         }

         output.w(serialDesc);
      }

      @Override
      public void serialize(Encoder encoder, Object value) {
         this.serialize(encoder, (ValidateResponse)value);
      }

      static {
         ValidateResponse.$serializer serializer = new ValidateResponse.$serializer();
         INSTANCE = serializer;
         // The count of 9 must equal the number of element names registered below; the wire names
         // are snake_case, for example websocketStreamerUrl travels as "ws_streamer_url".
         T_2 elements = new T_2("io.telvalor.field.data.api.ValidateResponse", serializer, 9);
         elements.m("valid", false);
         elements.m("token", true);
         elements.m("broadcast_id", true);
         elements.m("short_code", true);
         elements.m("ws_streamer_url", true);
         elements.m("has_password", true);
         elements.m("has_participants", true);
         elements.m("allow_gps_devices", true);
         elements.m("ice_servers", true);
         descriptor = elements;
      }
   }
}
