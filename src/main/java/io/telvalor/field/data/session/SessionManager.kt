package io.telvalor.field.data.session

import android.content.Context
import io.telvalor.field.data.api.IceServerConfig
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The joined broadcast's session, kept across launches so the app can validate the token and skip
 * the join screen, and the sticky GPS binding of each short code, so a device bound as a participant's
 * tracker goes straight back to GPS mode on the next join of that code. Clearing the session leaves
 * the bindings in place; they are cleared one code at a time.
 */
class SessionManager(context: Context) {

    /** The participant this device tracks for one short code, with the names shown on the GPS screen. */
    @Serializable
    data class GpsBinding(
        val participantId: String,
        val participantName: String,
        val classTitle: String,
    )

    private val session = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    /**
     * Bindings live in their own file, so clearSession, which clears the whole session file,
     * leaves them untouched.
     */
    private val bindings = context.getSharedPreferences("gps_bindings", Context.MODE_PRIVATE)
    /**
     * Unknown keys are skipped, so values saved with extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    val token: String? get() = session.getString(KEY_TOKEN, null)
    val broadcastId: String? get() = session.getString(KEY_BROADCAST_ID, null)
    val wsStreamerUrl: String? get() = session.getString(KEY_WS_URL, null)

    /**
     * The list is decoded from JSON on every read. It is null when the session was saved without
     * ICE servers.
     */
    val iceServers: List<IceServerConfig>?
        get() = session.getString(KEY_ICE_SERVERS, null)?.let { json.decodeFromString<List<IceServerConfig>>(it) }

    /**
     * A session exists whenever a token is stored; the other keys are not checked.
     */
    fun hasSession(): Boolean = token != null

    /** The password version the saved token was verified against; null when none was. */
    fun getPasswordVersion(): Int? =
        if (session.contains(KEY_PASSWORD_VERSION)) session.getInt(KEY_PASSWORD_VERSION, 0) else null

    /** Replaces the whole saved session; a null ICE list or password version is stored as absent. */
    fun saveSession(
        token: String,
        broadcastId: String,
        wsStreamerUrl: String,
        iceServers: List<IceServerConfig>?,
        passwordVersion: Int?,
    ) {
        // Clearing first drops the ICE list and password version of an earlier session when the
        // new values are null.
        val editor = session.edit().clear()
            .putString(KEY_TOKEN, token)
            .putString(KEY_BROADCAST_ID, broadcastId)
            .putString(KEY_WS_URL, wsStreamerUrl)
        iceServers?.let { editor.putString(KEY_ICE_SERVERS, json.encodeToString(it)) }
        passwordVersion?.let { editor.putInt(KEY_PASSWORD_VERSION, it) }
        // One apply, so all keys change together.
        editor.apply()
    }

    fun clearSession() {
        session.edit().clear().apply()
    }

    /**
     * The short code itself is the key in the bindings file.
     */
    fun getGpsBinding(shortCode: String): GpsBinding? =
        bindings.getString(shortCode, null)?.let { json.decodeFromString<GpsBinding>(it) }

    /** [participantId] is the bound participant's id and [displayName] the name shown for them. */
    fun saveGpsBinding(shortCode: String, participantId: String, displayName: String, classTitle: String) {
        val binding = GpsBinding(participantId = participantId, participantName = displayName, classTitle = classTitle)
        bindings.edit().putString(shortCode, json.encodeToString(binding)).apply()
    }

    fun clearGpsBinding(shortCode: String) {
        bindings.edit().remove(shortCode).apply()
    }

    private companion object {
        const val KEY_TOKEN = "token"
        const val KEY_BROADCAST_ID = "broadcast_id"
        const val KEY_WS_URL = "ws_streamer_url"
        const val KEY_ICE_SERVERS = "ice_servers"
        const val KEY_PASSWORD_VERSION = "password_version"
    }
}
