/*
 * Drives the GPS code against StandInServer: GpsModeClient over the /ws/gps socket, GpsTracker
 * through a SignalingClient, and CompassSensor fed by a shadowed rotation sensor. setUp starts the
 * server, maps token tok-1 to fp-1 and grants fine location. Location fixes enter only through
 * simulateFix. Socket work runs on Dispatchers.IO, off the test thread, so outcomes on the server
 * are awaited with eventually. Values the client sets from a fix are read right after simulateFix.
 */
package io.telvalor.field.gps

import android.Manifest
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import io.telvalor.field.eventually
import io.telvalor.field.signaling.SignalingClient
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowSensor
import stubs.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class GpsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var server: StandInServer
    /**
     * The server's http base URL becomes a ws one, with the GPS path appended.
     */
    private val gpsUrl get() = server.baseUrl.replace("http:", "ws:") + "/ws/gps"
    /**
     * Counts fixes within one test so their device times are spaced apart; JUnit builds a new
     * instance for each test, so every test starts at 0.
     */
    private var fixes = 0L

    @Before
    fun setUp() {
        server = StandInServer().start()
        // Only tok-1 is known to the server, which is why authErrorEndsTheSession uses an unknown
        // token.
        server.broadcast.tokens["tok-1"] = "fp-1"
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun tearDown() {
        scope.cancel()
        server.close()
    }

    /** A GPS fix; 3 s apart in device time, so the 2 s fastest interval lets each one through. */
    private fun simulateFix(lat: Double, lng: Double) {
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            accuracy = 4f
            time = System.currentTimeMillis()
            // Fix n gets n × 3 s of elapsed realtime: 3 s, 6 s, 9 s and so on.
            elapsedRealtimeNanos = ++fixes * 3_000_000_000L
        })
        // Idling the main looper runs the queued location callbacks, so the client has handled the
        // fix by the time this returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun gpsModeSessionSendsFixesOnlyWhileConfirmed() {
        val client = GpsModeClient(app, scope, gpsUrl, "tok-1")
        val events = CopyOnWriteArrayList<String>()
        // UNDISPATCHED subscribes to the status events before connect runs, so no change is
        // missed.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { client.statusChangeEvent.collect { events += it } }
        client.connect("p-1")
        eventually("gps-status") { server.gps.types() == listOf("gps-status") }
        // The socket's first message reports GPS as enabled.
        assertTrue(server.gps.payloads("gps-status").single()["enabled"]!!.jsonPrimitive.boolean)

        // While "new" no updates run.
        simulateFix(1.0, 2.0)
        // latitude keeps its starting value of 0.0, which shows the fix was dropped.
        assertEquals(0.0, client.latitude.value, 0.0)

        // Another participant's change is ignored; this participant's confirmation starts updates.
        server.gps.setParticipantStatus("p-2", "confirmed")
        server.gps.setParticipantStatus("p-1", "new")
        server.gps.setParticipantStatus("p-1", "confirmed")
        eventually("confirmed") { client.status.value == "confirmed" && events.lastOrNull() == "confirmed" }
        // The single event shows that neither p-2's status nor "new" for p-1 produced an event.
        assertEquals(listOf("confirmed"), events)
        simulateFix(1.5, 2.5)
        eventually("first fix") { server.gps.payloads("gps-update").size == 1 }
        val fix = server.gps.payloads("gps-update").single()
        // The 4f accuracy from simulateFix arrives as 4.0, next to the fix's own lat and lng.
        assertEquals(listOf(1.5, 2.5, 4.0), listOf("lat", "lng", "accuracy").map { fix[it]!!.jsonPrimitive.double })
        assertTrue(fix.containsKey("timestamp"))

        // Suppressed fixes show on the screen but are not sent.
        client.suppressRealGps = true
        simulateFix(3.0, 4.0)
        // The suppressed fix still moves latitude, but the second gps-update below carries 5.0, so
        // 3.0 was never sent.
        assertEquals(3.0, client.latitude.value, 0.0)
        client.suppressRealGps = false
        simulateFix(5.0, 6.0)
        eventually("second fix") { server.gps.payloads("gps-update").size == 2 }
        assertEquals(5.0, server.gps.payloads("gps-update")[1]["lat"]!!.jsonPrimitive.double, 0.0)

        // Back to "new" stops the updates; the view model's confirmation starts them again.
        server.gps.setParticipantStatus("p-1", "new")
        eventually("new") { client.status.value == "new" }
        simulateFix(7.0, 8.0)
        // latitude stays at the earlier 5.0 while the status is "new".
        assertEquals(5.0, client.latitude.value, 0.0)
        // A local confirmation restarts updates with no message from the server.
        client.updateStatus("confirmed")
        simulateFix(9.0, 10.0)
        eventually("third fix") { server.gps.payloads("gps-update").size == 3 }
        // Any other status out of "confirmed" stops them as well.
        server.gps.setParticipantStatus("p-1", "rejected")
        eventually("rejected") { client.status.value == "rejected" }
        simulateFix(9.5, 10.5)
        assertEquals(9.0, client.latitude.value, 0.0)

        client.disconnect()
        // disconnect sets the status back to "new" at once, before the socket has closed.
        assertEquals("new", client.status.value)
        // 1000 is the WebSocket close code for a normal closure.
        eventually("close") { server.gps.closeCodes == listOf(1000) }
        simulateFix(11.0, 12.0)
        assertEquals(9.0, client.latitude.value, 0.0)
        // Over the whole test, the server saw one status message and three fixes: 1.5, 5.0 and
        // 9.0.
        assertEquals(listOf("gps-status", "gps-update", "gps-update", "gps-update"), server.gps.types())
    }

    @Test
    fun authErrorEndsTheSession() {
        val client = GpsModeClient(app, scope, gpsUrl, "tok-unknown")
        // Subscribing before connect means the end-of-session reason cannot be emitted before
        // anyone listens.
        val ended = scope.async(start = CoroutineStart.UNDISPATCHED) { client.sessionEnded.first() }
        client.connect("p-1")
        assertEquals("Invalid token", runBlocking { withTimeout(8_000) { ended.await() } })
        eventually("close") { server.gps.closeCodes == listOf(1000) }
        // The rejected client sent no messages.
        assertTrue(server.gps.received.isEmpty())
    }

    @Test
    fun trackerSendsFixesWithTheCameraBearingAndOnForcePush() {
        val signaling = SignalingClient(scope)
        assertTrue(runBlocking { signaling.connect(server.signalingUrl, "tok-1") })
        var bearing: Float? = 42f
        // The bearing source is a lambda over the local var, so changing the var changes what the
        // next send reads.
        val tracker = GpsTracker(context = app, signalingClient = signaling, cameraBearingSource = { bearing })
        tracker.start()
        simulateFix(1.5, 2.5)
        eventually("fix") { "gps-update" in server.signaling.types() }
        val fix = server.signaling.last("gps-update")!!
        assertEquals(listOf(1.5, 2.5, 42.0), listOf("lat", "lng", "bearing").map { fix[it]!!.jsonPrimitive.double })

        // forcePush resends the newest fix with the bearing read now, here unknown.
        bearing = null
        tracker.forcePush()
        eventually("pushed fix") { server.signaling.types().count { it == "gps-update" } == 2 }
        assertEquals(1.5, server.signaling.last("gps-update")!!["lat"]!!.jsonPrimitive.double, 0.0)
        // With the source returning null, the pushed fix has no bearing key.
        assertFalse(server.signaling.last("gps-update")!!.containsKey("bearing"))
        tracker.stop()
        signaling.close()
    }

    @Test
    fun cameraBearingFollowsTheLensFacing() {
        val cameras = shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager)
        listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT).forEach { (id, facing) ->
            val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
            // Camera 0 faces back and camera 1 faces front, and each is registered with the shadow
            // CameraManager.
            shadowOf(chars).set(CameraCharacteristics.LENS_FACING, facing)
            cameras.addCamera(id, chars)
        }
        val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val rotationSensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        sensors.addSensor(rotationSensor)

        val compass = CompassSensor(app)
        compass.start()
        // Before any rotation event, the compass has no bearing to give.
        assertNull(compass.cameraBearing("0"))
        // Phone held upright, screen towards the user, its back facing east.
        sensors.sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(rotationSensor, floatArrayOf(0.5f, -0.5f, -0.5f, 0.5f)).setTimestamp(1).build()
        )
        assertEquals(90f, compass.cameraBearing("0")!!, 0.01f)
        // The front camera looks the opposite way, 180° from the back camera's 90°.
        assertEquals(270f, compass.cameraBearing("1")!!, 0.01f)
        // IP cameras and no camera have no bearing.
        assertNull(compass.cameraBearing("saved-abc"))
        assertNull(compass.cameraBearing(null))
        compass.stop()
    }
}
