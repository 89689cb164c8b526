package app.webrtc.client;

import logging.AppLog;
import rtc.SdpObserverAdapter;

import java.util.ArrayList;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;

/**
 * Completes setting the remote answer and then flushes candidates that were queued while no remote
 * description existed.
 */
public final class RemoteSdpObserver extends SdpObserverAdapter {
   public final WebRtcClient client;

   public RemoteSdpObserver(WebRtcClient client) {
      super(1, false);
      this.client = client;
   }

   @Override
   public void onSetFailure(String error) {
      AppLog.logError("WebRTCClient", "Failed to set remote description: ".concat(error), null);
   }

   @Override
   public void onSetSuccess() {
      // Apply the candidates that arrived before the remote description
      synchronized (this.client.pendingIceCandidates) {
         // Set under the lock that the candidate handler reads it under, so a candidate either
         // joins the queue before this flush or goes straight to the connection.
         this.client.remoteDescriptionSet = true;
         for (IceCandidate candidate : (ArrayList<IceCandidate>) this.client.pendingIceCandidates) {
            PeerConnection peerConnection = this.client.peerConnection;
            if (peerConnection != null) {
               peerConnection.addIceCandidate(candidate);
            }
         }

         // Cleared under the same lock that guards the adds, so a candidate queued during the
         // flush is not lost.
         this.client.pendingIceCandidates.clear();
      }

      AppLog.log("WebRTCClient", "Remote description set");
   }

}
