package io.telvalor.field.discovery

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ProbeMatchParsingTest {
    /**
     * A null address leaves the EndpointReference out of the envelope entirely.
     */
    private fun match(address: String?, scopes: String, xAddrs: String = "http://cam-7.lan/onvif/device_service") =
        "<e:Envelope><e:Body><d:ProbeMatches><d:ProbeMatch>" +
            (address?.let { "<w:EndpointReference><w:Address>$it</w:Address></w:EndpointReference>" } ?: "") +
            "<d:Scopes>$scopes</d:Scopes><d:XAddrs>$xAddrs</d:XAddrs></d:ProbeMatch></d:ProbeMatches></e:Body></e:Envelope>"

    /**
     * senderIp is the fallback for the device's name and host.
     */
    private fun parse(xml: String) = OnvifDiscovery.parseProbeMatch(xml, senderIp = "127.0.0.1")

    @Test
    fun probeMatchRules() {
        val named = parse(
            match(
                "urn:uuid:1b2c-3D4e",
                "onvif://www.onvif.org/hardware/IPC-1 onvif://www.onvif.org/name/Front%20Door onvif://www.onvif.org/type/video",
                xAddrs = " http://cam-7.lan/onvif/device_service http://cam-7-v6.lan/onvif/device_service ",
            ),
        )!!
        // The uuid makes the fingerprint, the first XAddr the ONVIF address and the host, and the
        // name scope (decoded) wins over the hardware one.
        assertEquals(
            DiscoveredDevice(
                fingerprint = "onvif-1b2c-3D4e",
                displayName = "Front Door",
                host = "cam-7.lan",
                onvifXAddr = "http://cam-7.lan/onvif/device_service",
                source = DiscoveredDevice.Source.ONVIF,
            ),
            named,
        )
        // Without a name scope the hardware names it; a non-uuid Address is used raw.
        val hw = parse(match("http://cam.local/ep", "onvif://www.onvif.org/hardware/IPC-1"))!!
        // A non-uuid address becomes the fingerprint as "onvif-" plus the raw address.
        assertEquals("IPC-1" to "onvif-http://cam.local/ep", hw.displayName to hw.fingerprint)
        // Without both, the sender's IP names it; without an Address the host makes the fingerprint;
        // an XAddr without a host gives the sender's IP as host.
        val bare = parse(match(null, "onvif://www.onvif.org/type/video", xAddrs = "not-a-url"))!!
        // An XAddr that is not a URL is still kept as the ONVIF address.
        assertEquals(listOf("127.0.0.1", "onvif-127.0.0.1", "127.0.0.1", "not-a-url"),
            listOf(bare.displayName, bare.fingerprint, bare.host, bare.onvifXAddr))
        // Other traffic and a match without XAddrs give nothing.
        assertNull(parse("<e:Envelope><d:Probe/></e:Envelope>"))
        // A ProbeMatch with Scopes but no XAddrs is rejected.
        assertNull(parse("<d:ProbeMatches><d:ProbeMatch><d:Scopes>x</d:Scopes></d:ProbeMatch></d:ProbeMatches>"))
    }

    @Test
    fun nameWithAMalformedEscapeIsKeptAsSent() {
        // %zz is not a valid percent escape, so the decode fails and the name is kept raw.
        val dev = parse(match("urn:uuid:5e-7", "onvif://www.onvif.org/name/Lobby%zz"))!!
        assertEquals("Lobby%zz", dev.displayName)
    }
}
