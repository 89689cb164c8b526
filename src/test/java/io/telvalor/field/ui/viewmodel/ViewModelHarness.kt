/*
 * Base class for AppViewModel tests. Before each test it starts a StandInServer, stores its URL as
 * the LOCAL server and selects that server, grants the camera, audio and fine-location
 * permissions, and registers two cameras with Robolectric's CameraManager shadow. View models come
 * from newViewModel and are kept in a ViewModelStore; @After clears that store first and then
 * closes the server. eventually is the waiting primitive, and settle, awaitScreen and join are all
 * built on it.
 */
package io.telvalor.field.ui.viewmodel

import android.Manifest
import android.app.Application
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.location.Location
import android.location.LocationManager
import android.util.Size
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import io.telvalor.field.data.preferences.ServerPreference
import io.telvalor.field.ui.viewmodel.AppViewModel.Screen
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.StreamConfigurationMapBuilder
import stubs.server.StandInServer

/**
 * Runs an [AppViewModel] against the stand-in server, with a back camera "0" (1920×1080, 1280×720,
 * 640×480) and a front camera "1" (640×480) from Robolectric's camera shadow. The view model's coroutines run on the paused main looper, which
 * [eventually] turns while it waits.
 */
abstract class ViewModelHarness {
    protected val app: Application = ApplicationProvider.getApplicationContext()
    protected lateinit var server: StandInServer
    /**
     * Holding the view models here lets stopAll clear them through the store.
     */
    private val store = ViewModelStore()

    @Before
    fun startServer() {
        server = StandInServer().start()
        // Stored before any view model is created, so every view model in the test reaches this
        // server.
        ServerPreference.setLocalBaseUrl(app, server.baseUrl)
        ServerPreference.setSelected(app, ServerPreference.Server.LOCAL)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)
        // Each camera is an id, a lens facing and its YUV_420_888 output sizes.
        listOf(
            Triple("0", CameraCharacteristics.LENS_FACING_BACK, listOf(Size(1920, 1080), Size(1280, 720), Size(640, 480))),
            Triple("1", CameraCharacteristics.LENS_FACING_FRONT, listOf(Size(640, 480))),
        ).forEach { (id, facing, sizes) ->
            val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(chars).set(CameraCharacteristics.LENS_FACING, facing)
            val map = StreamConfigurationMapBuilder.newBuilder()
            sizes.forEach { map.addOutputSize(ImageFormat.YUV_420_888, it) }
            shadowOf(chars).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build())
            shadowOf(app.getSystemService(CameraManager::class.java)).addCamera(id, chars)
        }
    }

    @After
    fun stopAll() {
        // The view models are cleared first, and the server is closed after them.
        store.clear()
        server.close()
    }

    /** A fresh view model, as after a launch; cleared with the test. */
    protected fun newViewModel(): AppViewModel =
        AppViewModel(app).also { store.put("vm-" + System.nanoTime(), it) }

    /**
     * Each round runs main-looper tasks that fall due within 20 ms, checks the condition, and then
     * sleeps 10 ms of real time so that server and IO threads can progress. The timeout is
     * wall-clock time: with the default, end is 10_000 × 1_000_000 ns after the start.
     */
    protected fun eventually(what: String, timeoutMs: Long = 10_000, check: () -> Boolean) {
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            // The check comes before the deadline test, so a condition that holds on the last
            // round still passes.
            if (check()) return
            if (System.nanoTime() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Turns the main looper for [ms], for what must not happen. */
    protected fun settle(ms: Long) = runCatching { eventually("nothing", ms) { false } }

    /**
     * On timeout, the current screen and error are added to the message.
     */
    protected fun AppViewModel.awaitScreen(screen: Screen) = try {
        eventually("screen $screen") { this.screen.value == screen }
    } catch (e: AssertionError) {
        throw AssertionError("${e.message}; at ${this.screen.value}, error ${error.value}")
    }

    protected fun AppViewModel.join(): AppViewModel = apply {
        joinBroadcast(server.broadcast.code)
        // Waits only until loading ends and SPLASH is left, whichever screen follows.
        eventually("join") { !isLoading.value && screen.value != Screen.SPLASH }
    }

    /**
     * Blocks the test thread until the suspend call returns.
     */
    protected fun AppViewModel.restore(): Boolean = runBlocking { tryRestoreSession() }

    /**
     * Counts fixes per test instance, which spaces their elapsed times apart.
     */
    private var fixes = 0L

    /** A GPS fix from Robolectric's LocationManager, 3 s after the last in device time. */
    protected fun simulateFix(lat: Double, lng: Double) {
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            accuracy = 4f
            time = System.currentTimeMillis()
            // Traced: the first fix is at 3 s of elapsed time, the second at 6 s, and so on.
            elapsedRealtimeNanos = ++fixes * 3_000_000_000L
        })
    }
}
