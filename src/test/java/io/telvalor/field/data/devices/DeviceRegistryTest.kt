/*
 * Checks DeviceRegistry persistence. Entries saved through one instance are read back, in order,
 * by new instances on the same application context. Saving an existing fingerprint replaces its
 * entry, and a removal is also kept.
 */
package io.telvalor.field.data.devices

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceRegistryTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun savedDevicesOutliveTheRegistryAndAreForgotten() {
        val registry = DeviceRegistry(context)
        val url = "rtsp://127.0.0.1:8554/Stream"
        // The fingerprint ignores case: the upper-cased URL gives the same value.
        val fingerprint = DeviceRegistry.urlFingerprint(url)
        assertEquals(fingerprint, DeviceRegistry.urlFingerprint(url.uppercase()))

        registry.save(SavedDevice(fingerprint = fingerprint, label = "Gate", url = url, width = 1280, height = 720, fps = 25))
        // The second save form takes the fields and credentials directly instead of a SavedDevice.
        registry.save(fingerprint = "onvif-cam", url = "rtsp://127.0.0.1:554/", label = "Cam", username = "u", password = "p")
        // Saving a fingerprint again replaces its entry instead of adding a second one.
        registry.save(SavedDevice(fingerprint = fingerprint, label = "Gate 2", url = url, source = SavedDevice.Source.MANUAL))

        val reopened = DeviceRegistry(context)
        // The replaced entry moves to the end: saved first, the Gate fingerprint now comes after
        // onvif-cam.
        assertEquals(listOf("onvif-cam", fingerprint), reopened.devices.value.map { it.fingerprint })
        assertEquals("Gate 2", reopened.find(fingerprint)?.label)
        // Credentials are stored and read back by a new instance.
        assertEquals("p", reopened.find("onvif-cam")?.password)

        reopened.remove("onvif-cam")
        assertEquals(listOf(fingerprint), reopened.devices.value.map { it.fingerprint })
        // The removal is kept across instances, not only in the devices flow.
        assertNull(DeviceRegistry(context).find("onvif-cam"))
    }
}
