/*
 * Connects a SignalingClient to StandInServer's signaling endpoint with token tok-1. It checks
 * authentication, messages in both directions, the goodbye on close, and reconnection after a
 * dropped socket. setUp builds a fresh client for each test, and tearDown closes it before
 * cancelling the scope and stopping the server.
 */
package io.telvalor.field.signaling

import io.telvalor.field.eventually
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class SignalingClientTest {
    private lateinit var server: StandInServer
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var client: SignalingClient

    @Before
    fun setUp() {
        server = StandInServer().start()
        server.broadcast.tokens["tok-1"] = "fp-1"
        client = SignalingClient(scope)
    }

    @After
    fun tearDown() {
        client.close()
        scope.cancel()
        server.close()
    }

    @Test
    fun authenticatesAndExchangesMessages() {
        val got = CopyOnWriteArrayList<SignalingMessage>()
        // The collector runs on the IO scope and gathers every message the client emits.
        scope.launch { client.messages.collect { got += it } }

        // connect returns true once the token is accepted, and isConnected reflects that right
        // away.
        assertTrue(runBlocking { client.connect(server.signalingUrl, "tok-1") })
        assertTrue(client.isConnected)

        client.sendGpsUpdate(lat = 1.5, lng = 2.5, accuracy = 4f)
        client.sendSetVideoScaleAck("main", 1280, 720)
        eventually("device messages") { server.signaling.types() == listOf("gps-update", "set-video-scale-ack") }
        // An unknown bearing is left out rather than sent as NaN.
        assertFalse(server.signaling.last("gps-update")!!.containsKey("bearing"))
        // The ack's height field is read as text and parsed, giving 720 for the 1280x720 scale.
        assertEquals(720, server.signaling.last("set-video-scale-ack")!!["height"]!!.jsonPrimitive.content.toInt())

        server.signaling.sendToDevices("broadcast-status", buildJsonObject { put("is_live", true) })
        eventually("broadcast-status") { got.any { it.type == "broadcast-status" } }
        // single() also requires that broadcast-status is the only message the collector received.
        assertTrue(got.single().payload!!.jsonObject["is_live"]!!.jsonPrimitive.boolean)

        // close() says goodbye before it closes.
        client.close()
        eventually("disconnect") { "disconnect" in server.signaling.types() }
        assertFalse(client.isConnected)
    }

    @Test
    fun reconnectsAfterTheSocketDropsAndResubscribes() {
        var resubscribed = 0
        client.onResubscribed = { resubscribed++ }
        assertTrue(runBlocking { client.connect(server.signalingUrl, "tok-1") })
        // The first connect is not a resubscription, so the callback has not run yet.
        assertEquals(0, resubscribed)

        server.signaling.dropDevices()
        // An authCount of 2 shows that the client authenticated again by itself after the server
        // dropped it.
        eventually("reconnect") { server.signaling.authCount == 2 && client.isConnected }
        eventually("onResubscribed") { resubscribed == 1 }
    }
}
