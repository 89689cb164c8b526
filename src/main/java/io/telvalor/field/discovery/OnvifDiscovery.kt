package io.telvalor.field.discovery

import android.util.Log
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URLDecoder
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Real ONVIF discovery via WS-Discovery multicast.
 *
 * Sends a Probe to 239.255.255.250:3702 (the WS-Discovery multicast group)
 * and listens for ProbeMatch responses for ~3 seconds, then deduces each
 * response into a [DiscoveredDevice].
 */
object OnvifDiscovery {

  private const val TAG = "OnvifDiscovery"

  private const val MULTICAST_ADDR = "239.255.255.250"
  private const val MULTICAST_PORT = 3702
  private const val PROBE_TYPES = "dn:NetworkVideoTransmitter"

  /**
   * Where the Probe is sent. The multicast group by default; a start or test that must send to no
   * address but loopback points these at a stand-in camera on 127.0.0.1.
   */
  @Volatile var probeAddress: String = MULTICAST_ADDR
  @Volatile var probePort: Int = MULTICAST_PORT

  /**
   * Send a single Probe and collect responses for [timeoutMs] ms.
   * Runs on [Dispatchers.IO].
   */
  suspend fun scan(
    timeoutMs: Long = 3_000,
    onDevice: suspend (DiscoveredDevice) -> Unit,
  ) {
    withContext(Dispatchers.IO) {
      val socket = try {
        MulticastSocket().apply {
          // The 500 ms receive timeout makes the loop recheck the deadline and cancellation at
          // least twice a second. Without it, receive would block until a packet arrived.
          soTimeout = 500
          reuseAddress = true
        }
      } catch (t: Exception) {
        Log.w(TAG, "Failed to open socket: ${t.message}")
        // If the socket cannot be opened, onDevice is never called.
        return@withContext
      }

      try {
        val messageId = "uuid:${UUID.randomUUID()}"
        val request = buildProbe(messageId)
        val payload = request.toByteArray(Charsets.UTF_8)
        val mcast = InetAddress.getByName(probeAddress)
        socket.send(DatagramPacket(payload, payload.size, InetSocketAddress(mcast, probePort)))
        Log.d(TAG, "Probe sent ($messageId)")

        // The deadline is checked before each receive, so the scan can run up to one 500 ms
        // timeout past timeoutMs.
        val deadline = System.currentTimeMillis() + timeoutMs
        // Replies repeating a fingerprint already reported are skipped, so onDevice runs once per
        // fingerprint.
        val seen = mutableSetOf<String>()
        // Datagrams longer than 8 KiB are truncated to the buffer, and a cut-off reply may then
        // fail to parse.
        val buf = ByteArray(8 * 1024)
        while (System.currentTimeMillis() < deadline && isActive) {
          val p = DatagramPacket(buf, buf.size)
          try {
            socket.receive(p)
          } catch (_: SocketTimeoutException) {
            continue
          }
          val xml = String(p.data, 0, p.length, Charsets.UTF_8)
          val device = parseProbeMatch(xml, senderIp = p.address.hostAddress ?: "") ?: continue
          if (seen.add(device.fingerprint)) {
            onDevice(device)
          }
        }
      } catch (t: Exception) {
        Log.w(TAG, "Discovery error: ${t.message}")
      } finally {
        try { socket.close() } catch (_: Exception) {}
      }
    }
  }

  internal fun buildProbe(messageId: String): String = """
        <?xml version="1.0" encoding="UTF-8"?>
        <e:Envelope xmlns:e="http://www.w3.org/2003/05/soap-envelope"
                    xmlns:w="http://schemas.xmlsoap.org/ws/2004/08/addressing"
                    xmlns:d="http://schemas.xmlsoap.org/ws/2005/04/discovery"
                    xmlns:dn="http://www.onvif.org/ver10/network/wsdl">
          <e:Header>
            <w:MessageID>$messageId</w:MessageID>
            <w:To e:mustUnderstand="true">urn:schemas-xmlsoap-org:ws:2005:04:discovery</w:To>
            <w:Action e:mustUnderstand="true">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</w:Action>
          </e:Header>
          <e:Body>
            <d:Probe>
              <d:Types>$PROBE_TYPES</d:Types>
            </d:Probe>
          </e:Body>
        </e:Envelope>
    """.trimIndent()

  /**
   * Pull a [DiscoveredDevice] out of a SOAP-XML ProbeMatch reply. Minimal
   * regex-based parse.
   *
   * The XAddrs element may contain multiple space-separated URLs; pick the
   * first one.
   */
  internal fun parseProbeMatch(xml: String, senderIp: String): DiscoveredDevice? {
    // This cheap check rejects non-match traffic before any regex runs.
    if (!xml.contains("ProbeMatch", ignoreCase = true)) return null
    val xAddrs = Regex("<[\\w:]*XAddrs[^>]*>([^<]+)</[\\w:]*XAddrs>", RegexOption.IGNORE_CASE)
      .find(xml)?.groupValues?.get(1)?.trim() ?: return null
    val firstAddr = xAddrs.split(Regex("\\s+")).firstOrNull() ?: return null

    // The uuid after "urn:uuid:" is preferred, otherwise the raw Address text. With no Address at
    // all, the fingerprint falls back to the host.
    val endpoint = Regex("<[\\w:]*Address[^>]*>\\s*urn:uuid:([0-9a-fA-F-]+)\\s*</[\\w:]*Address>", RegexOption.IGNORE_CASE)
      .find(xml)?.groupValues?.get(1)
      ?: Regex("<[\\w:]*Address[^>]*>([^<]+)</[\\w:]*Address>", RegexOption.IGNORE_CASE)
        .find(xml)?.groupValues?.get(1)?.trim()

    val scopes = Regex("<[\\w:]*Scopes[^>]*>([^<]+)</[\\w:]*Scopes>", RegexOption.IGNORE_CASE)
      .find(xml)?.groupValues?.get(1)?.trim().orEmpty()
    // The name scope wins over hardware, and the sender IP is used when neither is present.
    val name = extractScope(scopes, "name") ?: extractScope(scopes, "hardware") ?: senderIp

    // If the XAddr fails to parse as a URI or has no host, the sender IP is used.
    val host = runCatching { URI(firstAddr).host }.getOrNull() ?: senderIp

    return DiscoveredDevice(
      fingerprint = if (endpoint != null) "onvif-$endpoint" else "onvif-$host",
      displayName = name,
      host = host,
      onvifXAddr = firstAddr,
      source = DiscoveredDevice.Source.ONVIF,
    )
  }

  /**
   * Scope strings are URI-encoded, e.g. `onvif://www.onvif.org/name/Front%20Door`. A value with a
   * malformed escape is kept as sent, so one such reply cannot end the scan.
   */
  private fun extractScope(scopes: String, key: String): String? {
    // The match stops at whitespace, so the next scope is excluded. The key is inserted into the
    // pattern unescaped.
    val pattern = "onvif://[^/]*/$key/([^\\s]+)"
    return Regex(pattern, RegexOption.IGNORE_CASE).find(scopes)?.groupValues?.get(1)
      ?.let { try { URLDecoder.decode(it, "UTF-8") } catch (_: IllegalArgumentException) { it } }
  }
}
