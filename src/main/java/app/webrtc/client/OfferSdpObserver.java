/*
 * Handles the result of creating an SDP offer for a WebRtcClient. A failure is only logged. On
 * success it logs a filtered view of the offer and rewrites every video media line so the VP8
 * payload types come first. It then applies the rewritten text as the local description of the
 * client's peer connection and sends the same text to signaling as an "offer" message with "type"
 * and "sdp" fields.
 */
package app.webrtc.client;

import collections.Collections2;
import json.JsonObjectBuilder;
import logging.AppLog;
import rtc.SdpObserverAdapter;
import signaling.SignalingClient;
import util.Json;
import util.JsonBuilder;
import util.MatchGroups;
import util.MatchResult;
import util.StringOps;
import util.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public final class OfferSdpObserver extends SdpObserverAdapter {
   public final WebRtcClient client;

   public OfferSdpObserver(WebRtcClient client) {
      super(1, false);
      this.client = client;
   }

   @Override
   public void onCreateFailure(String error) {
      AppLog.logError("WebRTCClient", "Offer creation failed: ".concat(error), null);
   }

   @Override
   public void onCreateSuccess(SessionDescription sdp) {
      // Only the media, opus and mid lines of the offer are logged
      ArrayList sdpLines = new ArrayList();

      // A line is kept when it starts with "m=" or contains "opus" or "a=mid", so codec maps for
      // other codecs and the rest of the session lines stay out of the log.
      for (Object line : StringOps.lines(sdp.description)) {
         String text = (String) line;
         if (!StringUtils.startsWith(text, "m=", false) && !StringOps.contains(text, "opus", false)
               && !StringOps.contains(text, "a=mid", false)) {
            continue;
         }
         sdpLines.add(line);
      }

      AppLog.log("WebRTCClient", "Offer SDP: " + sdpLines);
      SessionDescription.Type type = sdp.type;
      String description = sdp.description;
      // The split is on CRLF, which ends every line in SDP text; the list is later joined back
      // with the same separator.
      ArrayList lines = Collections2.toArrayList(StringOps.split(description, new String[]{"\r\n"}, 0, 6));
      int lineIndex = 0;

      // Move the VP8 payload types to the front of every video media line
      for (int lineCount = lines.size(); lineIndex < lineCount; ++lineIndex) {
         if (StringUtils.startsWith((String) lines.get(lineIndex), "m=video", false)) {
            ArrayList vp8Pts = new ArrayList();
            // This holds the payload types listed after the profile token. For example, "m=video 9
            // UDP/TLS/RTP/SAVPF 96 97 98 99" gives [96, 97, 98, 99].
            ArrayList existingPts = Collections2.toArrayList(
               StringOps.split(
                  StringOps.substringAfter((String) lines.get(lineIndex), "UDP/TLS/RTP/SAVPF "), new String[]{" "}, 0, 6
               )
            );
            int i = lineIndex + 1;

            // The scan stops at the next "m=" line, so only rtpmap lines that belong to this video
            // section count.
            for (int count = lines.size(); i < count; ++i) {
               if (StringUtils.startsWith((String) lines.get(i), "m=", false)) {
                  break;
               }

               // The pattern is anchored at the start of the line and captures the payload number
               // before " VP8/". For example, "a=rtpmap:98 VP8/90000" yields "98".
               Pattern vp8Pattern = Pattern.compile("^a=rtpmap:(\\d+) VP8/");
               CharSequence input = (CharSequence) lines.get(i);
               Matcher matcher = vp8Pattern.matcher(input);
               MatchResult vp8Match = Json.findMatch(matcher, 0, input);
               if (vp8Match != null) {
                  vp8Pts.add(((MatchGroups) vp8Match.groups()).get(1));
               }
            }

            // When the section has no VP8 rtpmap, its media line is left exactly as it was.
            if (!vp8Pts.isEmpty()) {
               ArrayList otherPts = new ArrayList();

               for (Object pt : existingPts) {
                  if (!vp8Pts.contains(pt)) {
                     otherPts.add(pt);
                  }
               }

               // VP8 types come first, followed by the rest in their original order. For example,
               // VP8 [98] and others [96, 97, 99] become "98 96 97 99".
               ArrayList reorderedPts = Collections2.plus(vp8Pts, otherPts);
               String mediaLine = (String) lines.get(lineIndex);
               // The line is cut just before the profile token, so a prefix such as "m=video 9 "
               // survives, and the token is written back with the new order.
               int index = StringOps.indexOf(mediaLine, "UDP/TLS/RTP/SAVPF ", 0, false, 6);
               if (index != -1) {
                  mediaLine = mediaLine.substring(0, index);
               }

               String payloadTypes = Collections2.joinToString(reorderedPts, " ", null, null, null, 62);
               lines.set(lineIndex, mediaLine + "UDP/TLS/RTP/SAVPF " + payloadTypes);
            }
         }
      }

      description = Collections2.joinToString(lines, "\r\n", null, null, null, 62);
      sdp = new SessionDescription(type, description);
      PeerConnection peerConnection = this.client.peerConnection;
      if (peerConnection != null) {
         // Without a peer connection the local description is skipped, but the offer below is
         // still sent. The fresh adapter means nothing here reacts to the result of setting it.
         peerConnection.setLocalDescription(new SdpObserverAdapter(1, false), sdp);
      }

      String sdpText = sdp.description;
      SignalingClient signalingClient = this.client.signalingClient;
      JsonObjectBuilder builder = new JsonObjectBuilder();
      JsonBuilder.putString(builder, "type", "offer");
      JsonBuilder.putString(builder, "sdp", sdpText);
      signalingClient.sendMessage("offer", builder.build());
   }

}
