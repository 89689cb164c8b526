/*
 * Receives peer connection callbacks for a WebRtcClient. Each connection state change is mirrored
 * into the client's connectionStateFlow and also drives stats collection, ICE restart or a
 * reconnect request. Each local ICE candidate is sent to signaling as an "ice-candidate" message.
 * All other callbacks are ignored.
 */
package app.webrtc.client;

import flow.MutableStateFlow;
import functions.Callback;
import jobs.CoroutineLauncher;
import jobs.Job;
import json.JsonObjectBuilder;
import logging.AppLog;
import signaling.SignalingClient;
import util.JsonBuilder;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

public final class PeerConnectionObserver implements PeerConnection.Observer {
   public final WebRtcClient client;

   public PeerConnectionObserver(WebRtcClient client) {
      this.client = client;
   }

   @Override
   public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
      AppLog.log("WebRTCClient", "PC state: " + newState);
      MutableStateFlow connectionStateFlow = this.client.connectionStateFlow;

      // States without a case, such as NEW, fall to default and leave the flow unchanged.
      switch (newState) {
         case CONNECTING:
            connectionStateFlow.update(null, ConnectionState.CONNECTING);
            break;
         case CONNECTED:
            connectionStateFlow.update(null, ConnectionState.CONNECTED);
            // This flag gates the restart in the DISCONNECTED case, so a drop before the first
            // successful connection does not trigger one.
            this.client.wasConnected = true;
            Job statsJob = this.client.statsJob;
            // The old stats job is cancelled first, so repeated CONNECTED events never leave two
            // collectors running.
            if (statsJob != null) {
               statsJob.cancel(null);
            }

            // The collector runs in the client's own scope and gets the client, so it ends when
            // that scope is cancelled.
            this.client.statsJob = CoroutineLauncher.launch(
               this.client.scope,
               null,
               0,
               new StatsCollector(this.client, null),
               3
            );
            break;
         case DISCONNECTED:
            connectionStateFlow.update(null, ConnectionState.DISCONNECTED);
            // Only a connection that was up and is not being shut down gets an ICE restart
            if (this.client.wasConnected && !this.client.disposed) {
               AppLog.log("WebRTCClient", "ICE restart");
               this.client.createOffer(true);
            }
            break;
         case FAILED:
            // FAILED does not try an ICE restart. It only hands off to the reconnect callback, and
            // nothing happens when that callback is null.
            connectionStateFlow.update(null, ConnectionState.FAILED);
            Callback onReconnect = this.client.onReconnectRequested;
            if (onReconnect != null) {
               onReconnect.invoke();
            }
            break;
         case CLOSED:
            connectionStateFlow.update(null, ConnectionState.CLOSED);
            break;
         default:
            break;
      }

   }

   @Override
   public void onIceCandidate(IceCandidate candidate) {
      SignalingClient signalingClient = this.client.signalingClient;
      String sdp = candidate.sdp;
      String sdpMid = candidate.sdpMid;
      int sdpMLineIndex = candidate.sdpMLineIndex;
      JsonObjectBuilder builder = new JsonObjectBuilder();
      JsonBuilder.putString(builder, "candidate", sdp);
      JsonBuilder.putString(builder, "sdpMid", sdpMid);
      JsonBuilder.putNumber(builder, "sdpMLineIndex", sdpMLineIndex);
      // The field names "candidate", "sdpMid" and "sdpMLineIndex" match what SignalingHandler
      // reads for incoming candidates, so both directions use one message shape, with the index
      // sent as a number.
      signalingClient.sendMessage("ice-candidate", builder.build());
   }

   @Override
   public void onDataChannel(DataChannel channel) {
   }

   @Override
   public void onAddStream(MediaStream stream) {
   }

   @Override
   public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {
   }

   @Override
   public void onIceCandidatesRemoved(IceCandidate[] candidates) {
   }

   @Override
   public void onIceConnectionReceivingChange(boolean receiving) {
   }

   @Override
   public void onRenegotiationNeeded() {
   }

   @Override
   public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
   }

   @Override
   public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
   }

   @Override
   public void onRemoveStream(MediaStream stream) {
   }

   @Override
   public void onSignalingChange(PeerConnection.SignalingState state) {
   }

}
