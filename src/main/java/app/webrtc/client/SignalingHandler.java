/*
 * Serves as one flow collector whose behaviour is chosen by kind, with target cast to the type
 * that branch expects. Kind 0 dispatches signaling messages to a WebRtcClient. Kind 1 applies
 * participant changes to a list, kind 2 writes a number into a binding's state, and kind 3 passes
 * discovered devices to a state holder. Any other kind touches a view holder on newer platforms.
 * Every branch returns Unit.INSTANCE at once without suspending, and a target of the wrong type
 * throws ClassCastException at the cast.
 */
package app.webrtc.client;

import android.os.Build;
import android.view.View;
import app.onvif.DiscoveredDevice;
import app.participants.Added;
import app.participants.Change;
import app.participants.Deleted;
import app.participants.Inserted;
import app.participants.Moved;
import app.participants.Removed;
import app.participants.Replaced;
import app.participants.Updated;
import binding.Binding;
import core.Unit;
import coroutines.Continuation;
import discovery.StateHolder;
import flow.FlowCollector;
import flow.MutableStateFlow;
import functions.Callback;
import io.telvalor.field.signaling.SignalingMessage;
import json.JsonElements;
import jsonparse.LongParser;
import jsonparse.NumberFormatException;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import logging.AppLog;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import snapshot.MutableList;
import ui.Compat;
import ui.ViewHolder;

public final class SignalingHandler implements FlowCollector {
    public final int kind;
    public final Object target;

    public SignalingHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object emit(Object object, Continuation continuation) {
        switch (this.kind) {
        case 0:
            SignalingMessage msg = (SignalingMessage) object;
            WebRtcClient client = (WebRtcClient) this.target;
            // Message types not listed here are ignored. Because this is a string switch, a null
            // type throws NullPointerException.
            switch (msg.type) {
            case "broadcast-status": {
                JsonElement data = msg.data;
                // The status defaults to not live, and the flow is updated on every message.
                // Missing data, a missing "is_live" field or content such as "yes" or "1" all
                // publish false.
                boolean live = false;
                JsonObject dataJsonObj;
                if (data != null) {
                    dataJsonObj = JsonElements.asJsonObject(data);
                } else {
                    dataJsonObj = null;
                }

                if (dataJsonObj != null) {
                    JsonElement isLive = dataJsonObj.get("is_live");
                    if (isLive != null) {
                        JsonPrimitive dataPrim = JsonElements.asJsonPrimitive(isLive);
                        String content = dataPrim.getContent();
                        Boolean parsed;
                        // The match ignores case, so "TRUE" and "False" parse too.
                        if (content.equalsIgnoreCase("true")) {
                            parsed = Boolean.TRUE;
                        } else if (content.equalsIgnoreCase("false")) {
                            parsed = Boolean.FALSE;
                        } else {
                            parsed = null;
                        }

                        if (parsed != null) {
                            live = parsed;
                        }
                    }
                }

                MutableStateFlow isLiveFlow = client.isLiveFlow;
                isLiveFlow.update(null, Boolean.valueOf(live));
                break;
            }
            case "ice-candidate": {
                JsonElement data = msg.data;
                // A candidate message without data, without a "candidate" field or with a null
                // candidate string is dropped without a log.
                if (data == null) {
                    break;
                }

                JsonObject dataJsonObj = JsonElements.asJsonObject(data);
                JsonElement candidateElement = dataJsonObj.get("candidate");
                if (candidateElement == null) {
                    break;
                }

                String sdpText = JsonElements.contentOrNull(JsonElements.asJsonPrimitive(candidateElement));
                if (sdpText == null) {
                    break;
                }

                JsonElement midElement = dataJsonObj.get("sdpMid");
                String sdpMid = midElement != null ? JsonElements.contentOrNull(JsonElements.asJsonPrimitive(midElement)) : null;
                // The index falls back to 0 when the field is absent, not numeric or out of int
                // range. For example, "3" gives 3, "abc" gives 0 and 2147483648 gives 0.
                int sdpMLineIndex = 0;
                JsonElement indexElement = dataJsonObj.get("sdpMLineIndex");
                if (indexElement != null) {
                    JsonPrimitive indexPrim = JsonElements.asJsonPrimitive(indexElement);
                    Long parsed = null;
                    try {
                        parsed = new LongParser(indexPrim.getContent()).parseLong();
                    } catch (NumberFormatException e) {
                        // not a number: the index stays 0
                    }

                    Integer index = null;
                    if (parsed != null) {
                        long longValue = parsed;
                        // The range check comes before the narrowing cast; without it, 2147483648
                        // would wrap to -2147483648.
                        if (Integer.MIN_VALUE <= longValue && longValue <= Integer.MAX_VALUE) {
                            index = (int) longValue;
                        }
                    }

                    if (index != null) {
                        sdpMLineIndex = index;
                    }
                }

                IceCandidate incomingCandidate = new IceCandidate(sdpMid, sdpMLineIndex, sdpText);
                // Candidates can only be applied after the remote description; earlier ones wait
                // in the queue that RemoteSdpObserver flushes. The flag is read under the queue's
                // lock, which the observer holds while it sets the flag and flushes; the candidate
                // is added outside it, as the SDK runs that call on the observer's thread.
                boolean queued;
                synchronized (client.pendingIceCandidates) {
                    // Because of the short-circuit, the add runs only while the remote description
                    // is unset, and ArrayList.add then returns true. So queued is simply whether
                    // the flag was still false under the lock.
                    queued = !client.remoteDescriptionSet && client.pendingIceCandidates.add(incomingCandidate);
                }
                if (!queued) {
                    PeerConnection peerConnection = client.peerConnection;
                    if (peerConnection != null) {
                        peerConnection.addIceCandidate(incomingCandidate);
                    }
                }
                break;
            }
            case "answer": {
                JsonElement data = msg.data;
                if (data == null) {
                    break;
                }

                JsonElement sdpElement = JsonElements.asJsonObject(data).get("sdp");
                if (sdpElement == null) {
                    break;
                }

                String sdpText = JsonElements.contentOrNull(JsonElements.asJsonPrimitive(sdpElement));
                if (sdpText == null) {
                    break;
                }

                // The text is always treated as an answer. The RemoteSdpObserver passed along
                // flushes any queued candidates once the description is applied.
                SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, sdpText);
                PeerConnection peerConnection = client.peerConnection;
                if (peerConnection != null) {
                    peerConnection.setRemoteDescription(new RemoteSdpObserver(client), answer);
                }
                break;
            }
            case "reconnect": {
                AppLog.log("WebRTCClient", "Server requested reconnect");
                // Both this and the "request-info" callback are optional, and a null callback
                // makes the message a no-op.
                Callback onReconnect = client.onReconnectRequested;
                if (onReconnect != null) {
                    onReconnect.invoke();
                }
                break;
            }
            case "request-info": {
                Callback onInfo = client.onInfoRequested;
                if (onInfo != null) {
                    onInfo.invoke();
                }
                break;
            }
            default:
                break;
            }

            return Unit.INSTANCE;
        case 1:
            Change change = (Change) object;
            MutableList changes = (MutableList) this.target;
            // Added, Inserted and Updated add the change object itself. Removed, Deleted, Replaced
            // and Moved remove whatever their origin field holds. Any other Change subtype is
            // ignored.
            if (change instanceof Added) {
                changes.add(change);
            } else if (change instanceof Removed) {
                changes.remove(((Removed) change).origin);
            } else if (change instanceof Inserted) {
                changes.add(change);
            } else if (change instanceof Deleted) {
                changes.remove(((Deleted) change).origin);
            } else if (change instanceof Updated) {
                changes.add(change);
            } else if (change instanceof Replaced) {
                changes.remove(((Replaced) change).origin);
            } else if (change instanceof Moved) {
                changes.remove(((Moved) change).origin);
            }
            return Unit.INSTANCE;
        case 2:
            // Any Number is accepted and narrowed to float; for example, a Double 0.75 becomes
            // 0.75f.
            float floatValue = ((Number) object).floatValue();
            ((Binding) this.target).state.setValue(floatValue);
            return Unit.INSTANCE;
        case 3:
            DiscoveredDevice device = (DiscoveredDevice) object;
            // Each emitted device goes straight to StateHolder.addDevice with the holder from
            // target.
            StateHolder.addDevice((StateHolder) this.target, device);
            return Unit.INSTANCE;
        default:
            ViewHolder holder = (ViewHolder) this.target;
            // Below API level 34 this branch does nothing.
            if (Build.VERSION.SDK_INT >= 34) {
                Compat.INSTANCE.apply(holder.host(), (View) holder.view);
            }

            return Unit.INSTANCE;
        }
    }
}
