/*
 * Runs one participant's GPS session: it reads server messages, keeps a status string in an
 * observable flow, and turns device location updates on or off as that status enters or leaves
 * "confirmed". The constructor sets everything up front: an OkHttp client for the WebSocket held
 * in webSocket, a JSON format, a fused location provider, a location request and the callback that
 * receives locations. Incoming messages pass through access$handleMessage, which can call
 * updateStatus or disconnect. updateStatus and stopTracking share the isTracking flag, so updates
 * are never registered twice in a row without a removal between them. disconnect resets
 * participantId, the job, tracking, the socket and status together.
 */
package app.gps;

import app.camera.ConfigLambdas;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import api.ApiDescriptor;

import apiclient.ClientOptionDefaults;
import apiclient.ClientOptions;
import apiclient.ClientSettings;

import checks.NullChecks;

import com.google.android.gms.location.LocationRequest;

import common.JsonBuilders;

import coroutines.CancellableJob;
import coroutines.LaunchedJob;
import coroutines.TaskLaunchers;
import coroutines.TaskScope;

import flow.StateFlows;
import flow.ValueFlow;

import java.util.concurrent.TimeUnit;

import json.JsonElements;
import json.JsonFormat;
import json.JsonFormatImpl;
import json.JsonObjectWriter;

import jsonsetup.JsonFactory;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import location.FusedLocationClient;

import locationconfig.LocationDefaults;
import locationconfig.LocationRequestBuilder;

import okhttp3.OkHttpClient;
import okhttp3.WebSocket;

import ui.ViewHolder;

public final class GpsModeClient {

    public static final GpsModeClientCompanion Companion = new GpsModeClientCompanion();

    public final TaskScope scope;

    public final String serverUrl;

    public final String token;

    public final FusedLocationClient locationProvider;

    public final ValueFlow status;

    /**
     * Points to the same flow object as status, so both fields always show the same value;
     * latitudeOut and longitudeOut are paired with latitude and longitude in the same way.
     */
    public final ValueFlow statusOut;

    public final ValueFlow latitude;

    public final ValueFlow latitudeOut;

    public final ValueFlow longitude;

    public final ValueFlow longitudeOut;

    public final ValueFlow accuracy;

    public final OkHttpClient httpClient;

    public final JsonFormatImpl json;

    public final GpsLocationCallback locationCallback;
    public final LocationRequest locationRequest;
    /**
     * Kept so that a restart or a disconnect can cancel the previous job before it launches
     * another one or clears the session.
     */
    public LaunchedJob authJob;

    /**
     * Compared with participant_id in status messages; while it is null, access$restartJob does
     * nothing.
     */
    public String participantId;

    /**
     * True while locationCallback is registered with locationProvider; it guards against a second
     * registration and a second removal.
     */
    public boolean isTracking;

    public WebSocket webSocket;

    public GpsModeClient(Application application, ViewHolder scope, String serverUrl, String token) {
        NullChecks.checkParameter("token", token);
        this.scope = scope;
        this.serverUrl = serverUrl;
        this.token = token;
        this.json = JsonFactory.create(new ConfigLambdas(16));
        // A zero read timeout turns off OkHttp's read timeout, so a quiet socket is not dropped
        // while it waits for messages; the 15-second ping checks the connection instead.
        this.httpClient = new OkHttpClient.Builder().readTimeout(0L, TimeUnit.MILLISECONDS).pingInterval(15L, TimeUnit.SECONDS).build();
        int defaultsCode = LocationDefaults.code;
        ClientOptions options = ClientOptionDefaults.NONE;
        ClientSettings settings = ClientSettings.DEFAULT;
        ApiDescriptor locationApi = FusedLocationClient.API;
        this.locationProvider = new FusedLocationClient(application, locationApi, options, settings);
        this.status = StateFlows.create("new");
        this.statusOut = this.status;
        this.latitude = StateFlows.create(0.0);
        this.latitudeOut = this.latitude;
        this.longitude = StateFlows.create(0.0);
        this.longitudeOut = this.longitude;
        this.accuracy = StateFlows.create(0.0F);
        // Request built from value 100 and a 5000 ms interval, with a minimum update interval of
        // 2000 ms, a maximum update delay of 10000 ms and waitForAccurateLocation set.
        LocationRequestBuilder builder = new LocationRequestBuilder(100, 5000L);
        builder.setMinUpdateIntervalMillis(2000L);
        builder.setMaxUpdateDelayMillis(10000L);
        builder.waitForAccurateLocation = true;
        this.locationRequest = builder.build();
        // GpsTracker builds the same callback class with 1 and itself in place of 0 and this
        // client.
        this.locationCallback = new GpsLocationCallback(0, this);
    }

    /**
     * Dispatches one decoded message by its "type" string, and ignores the message when that field
     * is missing or yields null. The hashCode test only narrows the choice and equals confirms it,
     * because different strings can share a hash. A type that is not recognised has no effect.
     */
    public static final void access$handleMessage(GpsModeClient client, JsonObject message) {
        String type;
        client.getClass();
        JsonElement typeElement = (JsonElement) message.get("type");
        if (typeElement == null || (type = JsonElements.asPrimitive(typeElement).b()) == null) {
            return;
        }
        int typeHash = type.hashCode();
        if (typeHash == -2058938957) {
            if (type.equals("participant-status-changed")) {
                JsonElement payloadElement = (JsonElement) message.get("payload");
                JsonObject payload = payloadElement != null ? JsonElements.asObject(payloadElement) : null;
                // Each field is read from the payload object first and then from the top level, so
                // {"payload":{"participant_id":"p1","status":"confirmed"}} and
                // {"participant_id":"p1","status":"confirmed"} give the same result.
                JsonElement idElement = payload != null ? (JsonElement) payload.get("participant_id") : null;
                String id = idElement != null ? JsonElements.asPrimitive(idElement).b() : null;
                if (id == null) {
                    JsonElement topIdElement = (JsonElement) message.get("participant_id");
                    id = topIdElement != null ? JsonElements.asPrimitive(topIdElement).b() : null;
                }
                JsonElement statusElement = payload != null ? (JsonElement) payload.get("status") : null;
                String newStatus = statusElement != null ? JsonElements.asPrimitive(statusElement).b() : null;
                if (newStatus == null) {
                    JsonElement topStatusElement = (JsonElement) message.get("status");
                    newStatus = topStatusElement != null ? JsonElements.asPrimitive(topStatusElement).b() : null;
                }
                // Applied only when a status is present and the id equals participantId, which
                // includes the case where both are null.
                if (NullChecks.areEqual(id, client.participantId) && newStatus != null) {
                    client.updateStatus(newStatus);
                }
            }
        } else if (typeHash != -1970522959) {
            if (typeHash == -646523949 && type.equals("auth_ok")) {
                Log.d("GpsModeClient", "GPS auth OK");
                // The reply is sent only when a socket is set; without one, the success is only
                // logged.
                WebSocket socket = client.webSocket;
                if (socket != null) {
                    // Builds {"type":"gps-status","payload":{...}}, where the payload holds a
                    // single boolean true, and sends it as JSON text.
                    JsonObjectWriter writer = new JsonObjectWriter();
                    JsonBuilders.putString(writer, "type", "gps-status");
                    JsonObjectWriter payloadWriter = new JsonObjectWriter();
                    JsonBuilders.putBoolean(payloadWriter, true);
                    writer.put("payload", payloadWriter.build());
                    JsonObject body = writer.build();
                    JsonFormat format = client.json;
                    socket.send(format.encodeToString(JsonObject.Companion.serializer(), body));
                    return;
                }
                return;
            }
        } else if (type.equals("auth_error")) {
            // Stays null when the payload or its error field is missing, and the log line then
            // reads "GPS auth failed: null".
            String error = null;
            JsonElement payloadElement = (JsonElement) message.get("payload");
            if (payloadElement != null) {
                JsonElement errorElement = (JsonElement) JsonElements.asObject(payloadElement).get("error");
                if (errorElement != null) {
                    error = JsonElements.asPrimitive(errorElement).b();
                }
            }
            Log.e("GpsModeClient", "GPS auth failed: " + error);
            client.disconnect();
        }
    }

    /**
     * Cancels any job it holds before launching a new RestartJobBlock in scope, so only the newest
     * job is referenced; it does nothing once disconnect has cleared participantId.
     */
    public static final void access$restartJob(GpsModeClient client) {
        if (client.participantId != null) {
            CancellableJob job = client.authJob;
            if (job != null) {
                job.cancel(null);
            }
            client.authJob = TaskLaunchers.launch(client.scope, null, 0, new RestartJobBlock(client, null), 3);
        }
    }

    /**
     * Clears participantId first, so later calls to access$restartJob do nothing. It then cancels
     * the job, stops tracking, closes the socket with the normal-closure code 1000 and drops it,
     * and resets status to "new" last, after all of the teardown.
     */
    public final void disconnect() {
        this.participantId = null;
        CancellableJob job = this.authJob;
        if (job != null) {
            job.cancel(null);
        }
        stopTracking();
        WebSocket socket = this.webSocket;
        if (socket != null) {
            socket.close(1000, "Client disconnect");
        }
        this.webSocket = null;
        this.status.update(null, "new");
    }

    /**
     * Tracking starts only on a transition into "confirmed" and stops on any transition out of
     * it. Any other transition just updates status.
     */
    public final void updateStatus(String newStatus) {
        // Read before the update so the transition can be judged: "pending" to "confirmed" starts
        // tracking, "confirmed" to "confirmed" does nothing, and "confirmed" to "left" stops it.
        String previousStatus = (String) this.status.getValue();
        this.status.update(null, newStatus);
        if (!newStatus.equals("confirmed") || NullChecks.areEqual(previousStatus, "confirmed")) {
            if (!newStatus.equals("confirmed") && NullChecks.areEqual(previousStatus, "confirmed")) {
                stopTracking();
                return;
            }
            return;
        }
        if (this.isTracking) {
            return;
        }
        // Set before the request so that a failure can roll it back; after a failure, status still
        // reads "confirmed" but no updates are registered.
        this.isTracking = true;
        try {
            // Location callbacks are delivered on the main thread's looper.
            this.locationProvider.requestLocationUpdates(this.locationRequest, this.locationCallback, Looper.getMainLooper());
            Log.d("GpsModeClient", "GPS tracking started");
        } catch (Exception e) {
            this.isTracking = false;
            Log.e("GpsModeClient", "GPS start failed: " + e.getMessage());
        }
    }

    /**
     * Removes the callback only while isTracking is true, so disconnect and status changes can
     * both call it without removing the callback twice.
     */
    public final void stopTracking() {
        if (this.isTracking) {
            this.isTracking = false;
            this.locationProvider.removeLocationUpdates(this.locationCallback);
            Log.d("GpsModeClient", "GPS tracking stopped");
        }
    }
}
