/*
 * Exercises TelvalorApiClient over real HTTP against a StandInServer started for each test, whose
 * broadcast fields are set to shape the responses. It covers joining by code or password, token
 * validation with encoding settings, and listing, binding and unbinding participants. It also
 * covers how failures surface: HTTP errors become ApiException with the server's status and
 * message, a non-JSON error body falls back to a generic message, and getParticipantInfo returns
 * null instead of throwing. The last test checks how WebSocket URLs from the server are rewritten
 * against the client's base URL.
 */
package io.telvalor.field.data.api

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import stubs.server.StandInServer

class TelvalorApiClientTest {
    private lateinit var server: StandInServer
    private lateinit var client: TelvalorApiClient

    @Before
    fun setUp() {
        server = StandInServer().start()
        // The base URL is given to the client as a function, here returning the server's base URL.
        client = TelvalorApiClient { server.baseUrl }
    }

    @After
    fun tearDown() = server.close()

    /**
     * Passes only if the call throws ApiException with this exact status and message. A normal
     * return fails the test, and any other exception propagates.
     */
    private fun expectApiError(code: Int, message: String, call: suspend () -> Unit) = runBlocking {
        try {
            call()
            fail("expected ApiException")
        } catch (e: ApiException) {
            assertEquals(code, e.code)
            assertEquals(message, e.message)
        }
    }

    @Test
    fun joinAndValidateGiveTheSession() = runBlocking {
        // Both the join response and the validation response must carry this version.
        server.broadcast.passwordVersion = 3
        // Snake_case encoding fields map to camelCase properties, so show_device_info becomes
        // showDeviceInfo. Width is not sent, so it comes back null.
        server.broadcast.encoding = buildJsonObject { put("fps", 25); put("codec", "h265"); put("show_device_info", true) }

        val joined = client.joinBroadcast("ABC123", "fp-1")
        assertNotNull(joined.token)
        assertEquals("broadcast-1", joined.broadcastId)
        assertEquals(server.signalingUrl, joined.wsStreamerUrl)
        // A single ICE server whose urls list is passed through unchanged.
        assertEquals(listOf("stun:127.0.0.1:3478"), joined.iceServers.single().urls)
        assertEquals(3, joined.passwordVersion)
        assertEquals(true, joined.hasParticipants)

        val validated = client.validateToken(joined.token)
        assertTrue(validated.valid)
        assertEquals("ABC123", validated.shortCode)
        assertEquals(3, validated.passwordVersion)
        assertEquals(25, validated.encoding.fps)
        assertEquals("h265", validated.encoding.codec)
        assertEquals(true, validated.encoding.showDeviceInfo)
        assertNull(validated.encoding.width)
    }

    @Test
    fun httpErrorsBecomeApiExceptionsWithTheServersMessage() {
        // With a password set, a wrong password gives 401 for both the password join and
        // verification.
        server.broadcast.password = "secret"
        expectApiError(404, "Broadcast not found") { client.joinBroadcast("NOPE", "fp-1") }
        expectApiError(401, "Invalid password") { client.joinWithPassword("ABC123", "wrong", "fp-1") }
        expectApiError(401, "Invalid password") { client.verifyPassword("ABC123", "wrong") }
        // Each ApiException carries the HTTP status and the message from the server's JSON error
        // body.
        expectApiError(401, "Invalid token") { client.validateToken("forged") }
        expectApiError(404, "Broadcast not found") { client.fetchParticipants("NOPE") }
        expectApiError(404, "Participant not found") { client.unbindParticipant("p-404") }
    }

    @Test
    fun errorBodyWithoutJsonFallsBackToTheStatus() {
        val raw = MockWebServer()
        // A 502 with an HTML body has no JSON message to read, so the message becomes Request
        // failed (502).
        raw.enqueue(MockResponse().setResponseCode(502).setBody("<html>bad gateway</html>"))
        raw.start()
        try {
            // The mock server's URL is used as the base with its trailing slash removed.
            val rawClient = TelvalorApiClient { raw.url("/").toString().trimEnd('/') }
            expectApiError(502, "Request failed (502)") { rawClient.joinBroadcast("ABC123", "fp-1") }
        } finally {
            raw.shutdown()
        }
    }

    @Test
    fun passwordJoinAndVerify() = runBlocking {
        server.broadcast.password = "secret"
        server.broadcast.passwordVersion = 2
        assertNotNull(client.joinWithPassword("ABC123", "secret", "fp-1").token)
        assertEquals(2, client.verifyPassword("ABC123", "secret").passwordVersion)
    }

    @Test
    fun participantsBindInfoAndUnbind() = runBlocking {
        // A device binds by its token's subject; the token itself is refused.
        val token = client.joinBroadcast("ABC123", "fp-1").token
        // The server maps each issued token to a device identifier. Binding takes that identifier,
        // and the token itself is refused with 401.
        val device = server.broadcast.tokens.getValue(token)
        val classes = client.fetchParticipants("ABC123").classes
        assertEquals(listOf("Juniors", "Seniors"), classes.map { it.title })
        assertEquals("new", classes[0].participants[0].status)
        // Participants start with status new and are not bound.
        assertFalse(classes[0].participants[0].isBound)

        expectApiError(401, "Unknown device") { client.bindParticipant("p-1", token) }
        val bound = client.bindParticipant("p-1", device)
        assertEquals(device, bound.deviceToken)
        assertEquals("Juniors", bound.classTitle)
        assertTrue(client.fetchParticipants("ABC123").classes[0].participants[0].isBound)
        assertEquals(device, client.getParticipantInfo("p-1")?.deviceToken)

        // Another device cannot take a bound participant.
        val other = server.broadcast.tokens.getValue(client.joinBroadcast("ABC123", "fp-2").token)
        // A second joined device gets 409 while p-1 is still bound to the first.
        expectApiError(409, "Participant already bound") { client.bindParticipant("p-1", other) }

        client.unbindParticipant("p-1")
        // After unbinding, the participant's info is still returned, but deviceToken is null.
        assertNull(client.getParticipantInfo("p-1")?.deviceToken)
    }

    @Test
    fun participantInfoIsNullOnAnyFailure() = runBlocking {
        assertNull(client.getParticipantInfo("p-404"))
        // With the server closed the request cannot connect, and getParticipantInfo still returns
        // null instead of throwing.
        server.close()
        assertNull(client.getParticipantInfo("p-1"))
    }

    @Test
    fun webSocketUrlsAreRewrittenAgainstTheBase() {
        val https = TelvalorApiClient { "https://live.example.org" }
        // Against an https base, ws becomes wss and the host comes from the base. The GPS form
        // also replaces the /ws/signal path with /ws/gps.
        assertEquals("wss://live.example.org/ws/signal", https.resolveWsUrl("ws://localhost:8080/ws/signal"))
        assertEquals("wss://live.example.org/ws/gps", https.resolveGpsWsUrl("ws://relay.lan:8080/ws/signal"))

        val lan = TelvalorApiClient { "http://studio.lan:8080" }
        // Against an http LAN base, a loopback host is replaced by the base host but keeps its own
        // port 9000. A URL with a non-loopback host is left as it is.
        assertEquals("ws://studio.lan:9000/ws/signal", lan.resolveWsUrl("ws://127.0.0.1:9000/ws/signal"))
        assertEquals("ws://other.lan:9000/ws/signal", lan.resolveWsUrl("ws://other.lan:9000/ws/signal"))

        // A loopback base keeps loopback URLs as they are.
        val local = TelvalorApiClient { server.baseUrl }
        assertEquals(server.signalingUrl, local.resolveWsUrl(server.signalingUrl))
        assertEquals(server.signalingUrl.replace("/ws/signal", "/ws/gps"), local.resolveGpsWsUrl(server.signalingUrl))
    }
}
