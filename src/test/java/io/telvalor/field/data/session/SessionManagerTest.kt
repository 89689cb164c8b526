/*
 * Checks that SessionManager keeps sessions and GPS bindings in persistent storage. Each check
 * reads through a fresh instance on the application context, so only values that were actually
 * saved count. A session holds a token, broadcast id, signaling URL, ICE servers and password
 * version. GPS bindings are stored per short code and survive clearSession.
 */
package io.telvalor.field.data.session

import io.telvalor.field.data.api.IceServerConfig
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun sessionIsRestoredByANewManagerAndCleared() {
        // The restored list must equal this decoded one, so the stored form keeps both urls and
        // credential.
        val ice = Json.decodeFromString<List<IceServerConfig>>("""[{"urls":["stun:127.0.0.1:3478"],"credential":"c"}]""")
        SessionManager(context).saveSession("tok", "b-1", "ws://127.0.0.1:1/ws/signal", ice, 3)

        val restored = SessionManager(context)
        assertTrue(restored.hasSession())
        assertEquals("tok", restored.token)
        assertEquals("b-1", restored.broadcastId)
        assertEquals("ws://127.0.0.1:1/ws/signal", restored.wsStreamerUrl)
        assertEquals(ice, restored.iceServers)
        assertEquals(3, restored.getPasswordVersion())

        // A new session replaces the old one whole: no ICE list or password version is carried over.
        restored.saveSession("tok2", "b-2", "ws://127.0.0.1:2/ws/signal", null, null)
        assertNull(SessionManager(context).iceServers)
        assertNull(SessionManager(context).getPasswordVersion())

        // Clearing removes the token as well, so a new manager reports no session.
        restored.clearSession()
        assertFalse(SessionManager(context).hasSession())
        assertNull(SessionManager(context).token)
    }

    @Test
    fun gpsBindingIsKeptPerShortCodeUntilCleared() {
        val sessions = SessionManager(context)
        // The binding is saved while a session exists and must outlive that session.
        sessions.saveSession("tok", "b-1", "ws://127.0.0.1:1/ws/signal", null, null)
        sessions.saveGpsBinding(shortCode = "ABC123", participantId = "p-7", displayName = "#7 Ana", classTitle = "Elite")

        // Leaving the session keeps the binding, so the next join of that code goes back to GPS mode.
        sessions.clearSession()
        val restored = SessionManager(context)
        assertEquals(SessionManager.GpsBinding("p-7", "#7 Ana", "Elite"), restored.getGpsBinding("ABC123"))
        // Lookups go by short code, so another code has no binding.
        assertNull(restored.getGpsBinding("XYZ999"))

        // Clearing one code's binding is also kept across instances.
        restored.clearGpsBinding("ABC123")
        assertNull(SessionManager(context).getGpsBinding("ABC123"))
    }
}
