/*
 * Implements three callback interfaces and a listener-removal method on one class, whose target
 * type depends on the method used. removeListener expects a Function2, create an EventListener,
 * onFrame an RtspNativeCapturer, and onStatsDelivered a WebRtcClient. Each method casts target on
 * entry, so calling it with any other target throws ClassCastException.
 */
package app.webrtc.client;

import camera.rtsp.RtspNativeCapturer;
import collections.CollectionUtils;
import functions.Function2;
import json.JsonObjectBuilder;
import signaling.SignalingClient;
import snapshot.ListenerRegistry;
import util.JsonBuilder;

import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

import org.webrtc.CapturerObserver;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public final class WebRtcCallbacks implements RTCStatsCollectorCallback, VideoSink, EventListener.Factory {
   public final Object target;

   public WebRtcCallbacks(Object target) {
      this.target = target;
   }

   // Drops the first registered occurrence of the wrapped listener
   public void removeListener() {
      Function2 listener = (Function2) this.target;
      synchronized (ListenerRegistry.lock) {
         Iterable listeners = ListenerRegistry.listeners;
         // A new list is built and then swapped in under the lock instead of editing the old one.
         // The size from the registry is only a capacity hint, with 10 as the fallback.
         ArrayList remaining = new ArrayList(CollectionUtils.sizeOrDefault(listeners, 10));
         boolean removed = false;

         for (Object element : listeners) {
            boolean keep = true;
            // Only the first equal element is skipped, so removing a from [a, b, a] leaves [b, a].
            // Objects.equals also lets a null listener match a null entry.
            if (!removed && Objects.equals(element, listener)) {
               removed = true;
               keep = false;
            }

            if (keep) {
               remaining.add(element);
            }
         }

         ListenerRegistry.listeners = remaining;
      }
   }

   @Override
   public EventListener create(Call call) {
      return Util.a((EventListener) this.target, call);
   }

   @Override
   public void onFrame(VideoFrame frame) {
      // Frames that arrive before a capturer observer is set are dropped.
      CapturerObserver capturerObserver = ((RtspNativeCapturer) this.target).capturerObserver;
      if (capturerObserver != null) {
         capturerObserver.onFrameCaptured(frame);
      }
   }

   @Override
   public void onStatsDelivered(RTCStatsReport report) {
      for (RTCStats stats : report.getStatsMap().values()) {
         // Only entries of type "outbound-rtp" that carry "frameWidth" are read. Every matching
         // entry in the report is checked, so one report can send more than one update.
         if (Objects.equals(stats.getType(), "outbound-rtp") && stats.getMembers().containsKey("frameWidth")) {
            Object member = stats.getMembers().get("frameWidth");
            Number number = member instanceof Number ? (Number) member : null;
            // A missing or non-numeric width or height becomes 0, which fails the positive check
            // below, so such an entry sends nothing.
            int w;
            if (number != null) {
               w = number.intValue();
            } else {
               w = 0;
            }

            member = stats.getMembers().get("frameHeight");
            number = member instanceof Number ? (Number) member : null;
            int h;
            if (number != null) {
               h = number.intValue();
            } else {
               h = 0;
            }

            member = stats.getMembers().get("framesPerSecond");
            number = member instanceof Number ? (Number) member : null;
            // The frame rate stays null rather than 0 when absent, so the "frameRate" field is
            // left out instead of being sent as zero.
            Double fps;
            if (number != null) {
               fps = number.doubleValue();
            } else {
               fps = null;
            }

            // Only a changed resolution is reported
            if (w > 0 && h > 0 && (w != ((WebRtcClient) this.target).lastWidth || h != ((WebRtcClient) this
                  .target)
               .lastHeight)) {
               ((WebRtcClient) this.target).lastWidth = w;
               ((WebRtcClient) this.target).lastHeight = h;
               // The last size is stored before sending. For example, with 1280x720 stored, a
               // 640x360 report sends width 640, height 360 and any frame rate, and a repeat of
               // 640x360 sends nothing.
               SignalingClient signalingClient = ((WebRtcClient) this.target).signalingClient;
               JsonObjectBuilder builder = new JsonObjectBuilder();
               JsonBuilder.putNumber(builder, "width", w);
               JsonBuilder.putNumber(builder, "height", h);
               if (fps != null) {
                  JsonBuilder.putNumber(builder, "frameRate", fps);
               }

               signalingClient.sendMessage("resolution-update", builder.build());
            }
         }
      }
   }

}
