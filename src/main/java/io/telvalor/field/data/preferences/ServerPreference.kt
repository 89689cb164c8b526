package io.telvalor.field.data.preferences

import android.content.Context
import io.telvalor.field.BuildConfig

/**
 * Which broadcast server the app talks to. The API client reads [baseUrl] on every request, so a new
 * selection takes effect with the next call without rebuilding anything.
 */
object ServerPreference {
    private const val PREFS = "server_preference"
    private const val KEY_SELECTED = "selected"
    private const val KEY_LOCAL_BASE_URL = "local_base_url"

    /**
     * The servers a person can pick. A local server has no fixed address: its base URL is the
     * [setLocalBaseUrl] setting, so a development start or a test points the app at a server on this
     * machine. Local servers are not offered in the join screen's picker.
     */
    enum class Server(val label: String, val isLocal: Boolean, val url: String?) {
        /**
         * The labels are shown to the person as they are.
         */
        PRODUCTION(label = "Основной", isLocal = false, url = BuildConfig.DEFAULT_SERVER_URL),
        LOCAL(label = "Локальный", isLocal = true, url = null),
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The stored choice; the production server until something else is chosen. */
    fun selected(context: Context): Server {
        val name = prefs(context).getString(KEY_SELECTED, null)
        // A missing stored name, or one that no longer matches a server, gives PRODUCTION.
        return Server.entries.firstOrNull { it.name == name } ?: Server.PRODUCTION
    }

    fun setSelected(context: Context, server: Server) {
        // The server is stored by name, not ordinal, so reordering the servers keeps the choice.
        prefs(context).edit().putString(KEY_SELECTED, server.name).apply()
    }

    /** Where the local server listens, e.g. `http://127.0.0.1:8080` (no trailing slash). */
    fun setLocalBaseUrl(context: Context, url: String) {
        // The URL is stored as given; nothing here strips a trailing slash or checks the scheme.
        prefs(context).edit().putString(KEY_LOCAL_BASE_URL, url).apply()
    }

    /**
     * The base URL of the selected server. A local server whose address was never set falls back to
     * the production URL, so the app always has a server to call.
     */
    fun baseUrl(context: Context): String {
        val server = selected(context)
        // A local server's own url is null, so its address is read from the setting instead.
        val url = if (server.isLocal) prefs(context).getString(KEY_LOCAL_BASE_URL, null) else server.url
        return url ?: BuildConfig.DEFAULT_SERVER_URL
    }
}
