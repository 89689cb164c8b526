package app.onvif

import android.util.Log
import d3.w_2
import d3.x_2
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.SocketTimeoutException
import java.util.UUID

/**
 * Fires a SOAP Probe on the ONVIF multicast group and collects replies.
 */
class OnvifProbe(
    private val timeoutMillis: Long,
    private val callback: suspend (DiscoveredDevice) -> Unit
) {
    /**
     * Sends the SOAP Probe on the ONVIF multicast group and feeds every
     * usable reply into the callback until the timeout elapses or the
     * coroutine is cancelled. Socket and network errors are logged.
     *
     * @param scope coroutine scope used to check cancellation
     *   while listening for replies.
     */
    suspend fun run(scope: w_2) {
        val socket = try {
            MulticastSocket().apply {
                // A short receive timeout lets the loop recheck the deadline and cancellation
                // about every half second instead of blocking indefinitely.
                soTimeout = 500
                reuseAddress = true
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to open socket: ${e.message}")
            return
        }

        try {
            val messageId = "uuid:${UUID.randomUUID()}"
            val probe = OnvifProbeMessages.buildProbeEnvelope(messageId).toByteArray(Charsets.UTF_8)
            val group = InetAddress.getByName(MULTICAST_GROUP)
            // WS-Discovery Probe goes to the standard multicast group and port; replies come back
            // unicast to this socket's ephemeral port.
            socket.send(DatagramPacket(probe, probe.size, InetSocketAddress(group, MULTICAST_PORT)))
            Log.d(TAG, "Probe sent ($messageId)")

            // With timeoutMillis 3000 sent at time T, replies are accepted until T+3000, checked
            // before each receive, so the loop may overrun by up to 500 ms.
            val deadline = System.currentTimeMillis() + timeoutMillis
            val fingerprints = mutableSetOf<String>()
            // One buffer is reused for every packet; payload is decoded before the next receive
            // overwrites it, and longer datagrams are truncated to 8192 bytes.
            val buffer = ByteArray(8192)

            while (System.currentTimeMillis() < deadline && x_2.n(scope.u())) {
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    socket.receive(packet)
                } catch (_: SocketTimeoutException) {
                    continue
                }
                val payload = String(packet.data, 0, packet.length, Charsets.UTF_8)
                val address = packet.address.hostAddress ?: ""
                // Replies that fail to parse are ignored rather than ending the scan.
                val discovered = OnvifProbeMessages.parseProbeMatch(payload, address) ?: continue
                // Skip devices that were already reported.
                if (!fingerprints.add(discovered.fingerprint)) continue
                callback(discovered)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Discovery error: ${e.message}")
        } finally {
            // Closing in finally releases the socket on timeout, error or cancellation alike.
            try {
                socket.close()
            } catch (_: Exception) {}
        }
    }

    companion object {
        private const val TAG = "OnvifDiscovery"
        private const val MULTICAST_GROUP = "239.255.255.250"
        private const val MULTICAST_PORT = 3702
    }
}
