/*
 * Checks that LanDeviceDiscovery gathers devices found by WS-Discovery and by mDNS into one
 * devices list, and that it merges finds of the same device. ONVIF finds come from a
 * StandInOnvifCamera that the probe is pointed at. mDNS finds are pushed by hand into the
 * listeners that discovery registers with Robolectric's NsdManager shadow. Each test calls
 * camera() before discovery.start(), and tearDown stops discovery before it cancels the scope and
 * closes every camera.
 */
package io.telvalor.field.discovery

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import androidx.test.core.app.ApplicationProvider
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNsdManager
import stubs.server.StandInOnvifCamera

@RunWith(RobolectricTestRunner::class)
class LanDeviceDiscoveryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Unconfined runs work launched in the scope on the calling thread until that work first
     * suspends, so the merge test can read devices.value right after its mDNS finds without
     * waiting.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    private val discovery = LanDeviceDiscovery(context, scope)
    private val cameras = mutableListOf<StandInOnvifCamera>()

    /** A stand-in camera that WS-Discovery probes reach; it answers once started. */
    private fun camera(name: String) = StandInOnvifCamera("rtsp://127.0.0.1:8554/live", name = name).also {
        cameras += it
        // The probe target is shared state on OnvifDiscovery, so each call repoints it at the
        // newest camera.
        OnvifDiscovery.probeAddress = "127.0.0.1"
        OnvifDiscovery.probePort = it.discoveryPort
    }

    @After
    fun tearDown() {
        discovery.stop()
        scope.cancel()
        cameras.forEach { it.close() }
    }

    /**
     * Blocks until the devices flow yields a list that passes check, and fails after 5 s.
     */
    private fun awaitDevices(check: (List<DiscoveredDevice>) -> Boolean) =
        runBlocking { withTimeout(5_000) { discovery.devices.first(check) } }

    /** Robolectric's NsdManager finds nothing itself: a service is handed to the registered listener and resolved. */
    private fun mdnsFound(type: String, name: String, host: String, port: Int) {
        val nsd = Shadow.extract<ShadowNsdManager>(context.getSystemService(Context.NSD_SERVICE) as NsdManager)
        val info = NsdServiceInfo().apply { serviceName = name; serviceType = type }
        // The newest listener for the type gets the find; the !! fails the test if discovery is
        // not browsing that type.
        nsd.getDiscoveryListeners(type)!!.last().onServiceFound(info)
        val resolved = NsdServiceInfo().apply {
            serviceName = name; serviceType = type; this.host = InetAddress.getByName(host); this.port = port
        }
        nsd.getResolveListeners(info)!!.last().onServiceResolved(resolved)
    }

    @Test
    fun findsTheStandInCameraByWsDiscovery() {
        val cam = camera("Yard Camera").start()
        discovery.start(scanDurationMs = 30_000)
        val dev = awaitDevices { it.isNotEmpty() }.single()
        assertEquals(
            listOf("onvif-${cam.uuid}", "Yard Camera", "127.0.0.1", cam.xAddr, DiscoveredDevice.Source.ONVIF),
            listOf(dev.fingerprint, dev.displayName, dev.host, dev.onvifXAddr, dev.source),
        )
    }

    @Test
    fun mergeMatchesByFingerprintThenHostAndOnvifReplacesMdns() {
        val named = camera("Yard Camera")
        discovery.start(scanDurationMs = 30_000)
        mdnsFound("_rtsp._tcp.", "yard-rtsp", "127.0.0.1", 554)
        mdnsFound("_rtsp._tcp.", "yard-rtsp again", "127.0.0.1", 554) // same fingerprint
        mdnsFound("_http._tcp.", "yard-web", "127.0.0.1", 80) // same host
        mdnsFound("_rtsp._tcp.", "gate", "127.0.0.2", 554)
        assertEquals(listOf("yard-rtsp", "gate"), discovery.devices.value.map { it.displayName })

        named.start()
        val merged = awaitDevices { it.first().source == DiscoveredDevice.Source.ONVIF }
        assertEquals(listOf("Yard Camera", "gate"), merged.map { it.displayName })
        assertEquals(named.xAddr, merged.first().onvifXAddr)
        // A later mDNS find of a camera known by ONVIF leaves it as it is.
        mdnsFound("_rtsp._tcp.", "yard-rtsp", "127.0.0.1", 8554)
        assertEquals(merged, discovery.devices.value)

        // An ONVIF find with a blank name keeps the mDNS name (a new scan starts from an empty list).
        discovery.stop()
        // This camera repoints the probe, so the blank-named camera is the one the new scan finds.
        val blank = camera(" ")
        discovery.start(scanDurationMs = 30_000)
        mdnsFound("_rtsp._tcp.", "yard-rtsp", "127.0.0.1", 554)
        blank.start()
        val kept = awaitDevices { it.first().source == DiscoveredDevice.Source.ONVIF }.single()
        assertEquals("yard-rtsp" to blank.xAddr, kept.displayName to kept.onvifXAddr)
    }

    @Test
    fun servicesFoundDuringAResolveAreResolvedInTurn() {
        camera("Yard Camera") // never started: the probe stays on loopback and nothing answers it
        discovery.start(scanDurationMs = 30_000)
        val nsd = Shadow.extract<ShadowNsdManager>(context.getSystemService(Context.NSD_SERVICE) as NsdManager)
        val infos = listOf("gate", "door").map { NsdServiceInfo().apply { serviceName = it; serviceType = "_rtsp._tcp." } }
        infos.forEach { nsd.getDiscoveryListeners("_rtsp._tcp.")!!.last().onServiceFound(it) }
        // Android before 14 fails a resolve asked for while another one runs.
        val failed = nsd.getResolveListeners(infos[1]).orEmpty().onEach { it.onResolveFailed(infos[1], NsdManager.FAILURE_ALREADY_ACTIVE) }
        infos.forEachIndexed { i, info ->
            val resolved = NsdServiceInfo().apply {
                serviceName = info.serviceName; serviceType = info.serviceType; host = InetAddress.getByName("127.0.0.${i + 2}"); port = 554
            }
            nsd.getResolveListeners(info).orEmpty().filterNot { it in failed }.forEach { it.onServiceResolved(resolved) }
        }
        assertEquals(listOf("gate", "door"), discovery.devices.value.map { it.displayName })
    }
}
