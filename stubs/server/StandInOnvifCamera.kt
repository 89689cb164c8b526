/*
 * Stand-in for the ONVIF side of an IP camera on the LAN (not part of the app), on 127.0.0.1 only:
 * a UDP port that answers a WS-Discovery Probe with a ProbeMatch (its urn, XAddr, name and
 * hardware scopes), and the ONVIF media service over SOAP/HTTP (okhttp's MockWebServer) at that
 * XAddr: GetProfiles, GetStreamUri, GetOSDs/DeleteOSD/SetOSD, Get/SetVideoEncoderConfiguration,
 * with the WS-UsernameToken PasswordDigest check when credentials are set. It streams no video:
 * GetStreamUri advertises [rtspUrl], which the RTSP stand-in serves.
 */
package stubs.server

import java.io.Closeable
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.concurrent.thread
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.w3c.dom.Element
import org.w3c.dom.Node

class StandInOnvifCamera(
    private val rtspUrl: String,
    private val username: String? = null,
    private val password: String? = null,
    val name: String = "Yard Camera",
    val hardware: String = "IPC-2000",
) : Closeable {
    /** One media profile with its video encoder, which SetVideoEncoderConfiguration changes. */
    class Profile(val token: String, val width: Int, val height: Int, var fps: Int, var bitrateKbps: Int, var govLength: Int) {
        val encoderToken get() = "venc-$token"
    }

    /** A text overlay: [textType] is Plain, Date, Time or DateAndTime. */
    class Osd(val token: String, var textType: String, var plainText: String = "")

    val uuid: String = UUID.randomUUID().toString()
    val profiles = listOf(
        Profile("main", 1920, 1080, fps = 25, bitrateKbps = 4096, govLength = 100),
        Profile("hires", 2560, 1440, fps = 20, bitrateKbps = 8192, govLength = 80),
        Profile("sub", 640, 360, fps = 15, bitrateKbps = 512, govLength = 60),
    )
    val osds = CopyOnWriteArrayList(listOf(Osd("osd-date", "DateAndTime"), Osd("osd-name", "Plain", "Gate 3")))

    // Bound at once, so a Probe sent before start() waits here until the camera answers it.
    private val udp = DatagramSocket(0, InetAddress.getByName("127.0.0.1"))
    val discoveryPort: Int get() = udp.localPort

    private val web = MockWebServer()
    val xAddr: String get() = "http://127.0.0.1:${web.port}/onvif/device_service"

    fun start(): StandInOnvifCamera {
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = soap(request.body.readUtf8())
        }
        web.start(InetAddress.getByName("127.0.0.1"), 0)
        thread(isDaemon = true, name = "stand-in-ws-discovery") { answerProbes() }
        return this
    }

    /** The main profile streams at [rtspUrl]; the others tell their profile in the query. */
    fun streamUrl(p: Profile): String = if (p === profiles[0]) rtspUrl else "$rtspUrl?profile=${p.token}"

    override fun close() {
        udp.close()
        web.shutdown()
    }

    private fun answerProbes() {
        val buf = ByteArray(8192)
        while (!udp.isClosed) {
            val packet = DatagramPacket(buf, buf.size)
            try { udp.receive(packet) } catch (_: IOException) { return }
            val probe = runCatching { parse(String(packet.data, 0, packet.length, Charsets.UTF_8)) }.getOrNull() ?: continue
            if (probe.first("Probe") == null) continue
            // An empty Types asks for every device; otherwise only video transmitters answer.
            val types = probe.first("Types")?.textContent.orEmpty()
            if (types.isNotBlank() && !types.contains("NetworkVideoTransmitter")) continue
            val reply = probeMatch(relatesTo = probe.first("MessageID")?.textContent?.trim().orEmpty()).toByteArray()
            udp.send(DatagramPacket(reply, reply.size, packet.socketAddress))
        }
    }

    private fun scope(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

    private fun probeMatch(relatesTo: String) = """<?xml version="1.0" encoding="UTF-8"?>
<env:Envelope xmlns:env="http://www.w3.org/2003/05/soap-envelope" xmlns:wsa="http://schemas.xmlsoap.org/ws/2004/08/addressing" xmlns:d="http://schemas.xmlsoap.org/ws/2005/04/discovery" xmlns:dn="http://www.onvif.org/ver10/network/wsdl">
<env:Header><wsa:MessageID>uuid:${UUID.randomUUID()}</wsa:MessageID><wsa:RelatesTo>$relatesTo</wsa:RelatesTo>
<wsa:To>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</wsa:To>
<wsa:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches</wsa:Action></env:Header>
<env:Body><d:ProbeMatches><d:ProbeMatch>
<wsa:EndpointReference><wsa:Address>urn:uuid:$uuid</wsa:Address></wsa:EndpointReference>
<d:Types>dn:NetworkVideoTransmitter</d:Types>
<d:Scopes>onvif://www.onvif.org/type/video_encoder onvif://www.onvif.org/name/${scope(name)} onvif://www.onvif.org/hardware/${scope(hardware)}</d:Scopes>
<d:XAddrs>$xAddr</d:XAddrs><d:MetadataVersion>1</d:MetadataVersion>
</d:ProbeMatch></d:ProbeMatches></env:Body></env:Envelope>"""

    private fun soap(text: String): MockResponse {
        val doc = runCatching { parse(text) }.getOrElse { return fault("ter:WellFormed", "not well-formed: ${it.message}") }
        if (username != null && !authorized(doc)) return fault("ter:NotAuthorized", "Sender not authorized")
        val op = doc.first("Body")?.let { body -> children(body).firstOrNull() } ?: return fault("ter:MissingAttr", "empty Body")
        val noConfig = fault("ter:InvalidArgVal", "no such configuration")
        return when (op.localName) {
            "GetProfiles" -> ok("<trt:GetProfilesResponse>${profiles.joinToString("") { profileXml(it) }}</trt:GetProfilesResponse>")
            "GetStreamUri" -> {
                // Only ProfileToken is read here and the StreamSetup argument is ignored, so every
                // stream type and transport gets the same URI, whereas the ONVIF media service
                // answers according to the requested setup.
                val p = profiles.find { it.token == op.text("ProfileToken") } ?: return fault("ter:NoProfile", "no such profile")
                ok("<trt:GetStreamUriResponse><trt:MediaUri><tt:Uri>${streamUrl(p)}</tt:Uri>" +
                    "<tt:InvalidAfterConnect>false</tt:InvalidAfterConnect><tt:InvalidAfterReboot>false</tt:InvalidAfterReboot>" +
                    "<tt:Timeout>PT0S</tt:Timeout></trt:MediaUri></trt:GetStreamUriResponse>")
            }
            "GetVideoEncoderConfiguration" -> {
                val p = profiles.find { it.encoderToken == op.text("ConfigurationToken") } ?: return noConfig
                ok("<trt:GetVideoEncoderConfigurationResponse><trt:Configuration token=\"${p.encoderToken}\">${encoderXml(p)}" +
                    "</trt:Configuration></trt:GetVideoEncoderConfigurationResponse>")
            }
            "SetVideoEncoderConfiguration" -> {
                val conf = op.first("Configuration") ?: return noConfig
                val p = profiles.find { it.encoderToken == conf.getAttribute("token") } ?: return noConfig
                // Only frame rate, bitrate and GOP length are taken from the request; resolution,
                // encoding and quality are ignored, a value that is not an integer leaves the old
                // one in place, and nothing is checked against the encoder's options, unlike ONVIF
                // devices, which reject settings outside them.
                conf.text("FrameRateLimit").toIntOrNull()?.let { p.fps = it }
                conf.text("BitrateLimit").toIntOrNull()?.let { p.bitrateKbps = it }
                conf.text("GovLength").toIntOrNull()?.let { p.govLength = it }
                ok("<trt:SetVideoEncoderConfigurationResponse/>")
            }
            "GetOSDs" -> ok("<trt:GetOSDsResponse>${osds.joinToString("") { osdXml(it) }}</trt:GetOSDsResponse>")
            "DeleteOSD" -> {
                if (!osds.removeIf { it.token == op.text("OSDToken") }) return fault("ter:NoConfig", "no such OSD")
                ok("<trt:DeleteOSDResponse/>")
            }
            "SetOSD" -> {
                val el = op.first("OSD")
                val osd = osds.find { it.token == el?.getAttribute("token") } ?: return fault("ter:NoConfig", "no such OSD")
                // Only the text type and plain text are taken from the request; position and any
                // other OSD fields in it are ignored, unlike the ONVIF SetOSD, which applies the
                // whole OSD configuration.
                el!!.first("TextString")?.let { ts -> osd.textType = ts.text("Type"); osd.plainText = ts.text("PlainText") }
                ok("<trt:SetOSDResponse/>")
            }
            else -> fault("ter:ActionNotSupported", "${op.localName} not supported", receiver = true)
        }
    }

    /** WS-UsernameToken: PasswordDigest = Base64(SHA-1(raw nonce + Created + password)). */
    private fun authorized(doc: Element): Boolean {
        val token = doc.first("UsernameToken") ?: return false
        if (token.text("Username") != username) return false
        val sha1 = MessageDigest.getInstance("SHA-1")
        sha1.update(runCatching { Base64.getDecoder().decode(token.text("Nonce")) }.getOrElse { return false })
        sha1.update(token.text("Created").toByteArray(Charsets.UTF_8))
        sha1.update(password.orEmpty().toByteArray(Charsets.UTF_8))
        return Base64.getEncoder().encodeToString(sha1.digest()) == token.text("Password")
    }

    private fun profileXml(p: Profile) = "<trt:Profiles token=\"${p.token}\" fixed=\"true\"><tt:Name>${p.token}</tt:Name>" +
        "<tt:VideoEncoderConfiguration token=\"${p.encoderToken}\">${encoderXml(p)}</tt:VideoEncoderConfiguration></trt:Profiles>"

    private fun encoderXml(p: Profile) = "<tt:Name>${p.encoderToken}</tt:Name><tt:UseCount>1</tt:UseCount><tt:Encoding>H264</tt:Encoding>" +
        "<tt:Resolution><tt:Width>${p.width}</tt:Width><tt:Height>${p.height}</tt:Height></tt:Resolution><tt:Quality>4</tt:Quality>" +
        "<tt:RateControl><tt:FrameRateLimit>${p.fps}</tt:FrameRateLimit><tt:EncodingInterval>1</tt:EncodingInterval>" +
        "<tt:BitrateLimit>${p.bitrateKbps}</tt:BitrateLimit></tt:RateControl>" +
        "<tt:H264><tt:GovLength>${p.govLength}</tt:GovLength><tt:H264Profile>Main</tt:H264Profile></tt:H264><tt:SessionTimeout>PT60S</tt:SessionTimeout>"

    private fun osdXml(o: Osd): String {
        val text = if (o.textType == "Plain") "<tt:PlainText>${o.plainText}</tt:PlainText>"
        else "<tt:DateFormat>yyyy-MM-dd</tt:DateFormat><tt:TimeFormat>HH:mm:ss</tt:TimeFormat>"
        return "<trt:OSDs token=\"${o.token}\"><tt:VideoSourceConfigurationToken>vsrc-1</tt:VideoSourceConfigurationToken>" +
            "<tt:Type>Text</tt:Type><tt:Position><tt:Type>UpperLeft</tt:Type></tt:Position>" +
            "<tt:TextString><tt:Type>${o.textType}</tt:Type>$text</tt:TextString></trt:OSDs>"
    }

    private fun envelope(body: String) = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
        "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\"" +
        " xmlns:tt=\"http://www.onvif.org/ver10/schema\" xmlns:ter=\"http://www.onvif.org/ver10/error\"><env:Body>$body</env:Body></env:Envelope>"

    private fun ok(body: String) = MockResponse().setHeader("Content-Type", SOAP_TYPE).setBody(envelope(body))

    /** A SOAP 1.2 fault, sent with the status its binding gives: 400 for the sender's, 500 for ours. */
    private fun fault(subcode: String, reason: String, receiver: Boolean = false) = MockResponse()
        .setResponseCode(if (receiver) 500 else 400)
        .setHeader("Content-Type", SOAP_TYPE)
        .setBody(envelope("<env:Fault><env:Code><env:Value>env:${if (receiver) "Receiver" else "Sender"}</env:Value>" +
            "<env:Subcode><env:Value>$subcode</env:Value></env:Subcode></env:Code>" +
            "<env:Reason><env:Text xml:lang=\"en\">$reason</env:Text></env:Reason></env:Fault>"))

    private fun parse(xml: String): Element = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
        .newDocumentBuilder().parse(xml.byteInputStream()).documentElement

    private fun Element.first(localName: String) = getElementsByTagNameNS("*", localName).item(0) as Element?
    private fun Element.text(localName: String) = first(localName)?.textContent?.trim().orEmpty()
    private fun children(e: Element) = (0 until e.childNodes.length).map { e.childNodes.item(it) }
        .filter { it.nodeType == Node.ELEMENT_NODE }.map { it as Element }

    private companion object {
        const val SOAP_TYPE = "application/soap+xml; charset=utf-8"
    }
}
