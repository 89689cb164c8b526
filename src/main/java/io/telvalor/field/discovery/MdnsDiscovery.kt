package io.telvalor.field.discovery

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * mDNS browse for `_rtsp._tcp` + `_onvif._tcp` + `_http._tcp`.
 *
 * Used on Android via NsdManager (Bonjour). The flow stays open until the
 * collector cancels.
 */
object MdnsDiscovery {

  private const val TAG = "MdnsDiscovery"

  private val SERVICE_TYPES = listOf(
    "_rtsp._tcp.",
    "_onvif._tcp.",
    "_http._tcp.",
  )

  /**
   * Returns a single cold Flow. Each found device appears as one emission.
   * Listener is unregistered automatically when the collector cancels.
   */
  fun scan(context: Context): Flow<DiscoveredDevice> = callbackFlow {
    // Each service type gets its own listener, because NsdManager does not allow one listener to
    // be registered twice.
    val nsd = context.getSystemService(Context.NSD_SERVICE) as NsdManager
    val listeners = mutableListOf<NsdManager.DiscoveryListener>()
    // Android before 14 resolves one service at a time and fails any resolve asked for meanwhile,
    // so found services wait here and are resolved in turn.
    val waiting = ArrayDeque<NsdServiceInfo>()
    var resolving = false
    fun resolveNext() {
      val next = synchronized(waiting) { waiting.removeFirstOrNull().also { resolving = it != null } } ?: return
      resolve(nsd, next) { dev -> if (dev != null) trySend(dev); resolveNext() }
    }

    for (serviceType in SERVICE_TYPES) {
      val listener = object : NsdManager.DiscoveryListener {
        override fun onDiscoveryStarted(serviceType: String) {}
        override fun onDiscoveryStopped(serviceType: String) {}
        override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
          Log.w(TAG, "start $serviceType failed err=$errorCode")
        }
        override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}
        override fun onServiceLost(info: NsdServiceInfo) {}

        // Nothing is emitted when resolving fails or yields no host. trySend drops the device once
        // the flow is closed.
        override fun onServiceFound(info: NsdServiceInfo) {
          // Resolve to get the host address, now or once the resolve in progress ends.
          val idle = synchronized(waiting) { waiting.addLast(info); (!resolving).also { resolving = true } }
          if (idle) resolveNext()
        }
      }
      try {
        nsd.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, listener)
        // Only listeners whose registration did not throw are kept, so awaitClose stops just
        // those. A failed type leaves the other types browsing.
        listeners += listener
      } catch (e: Exception) {
        Log.w(TAG, "discoverServices($serviceType): ${e.message}")
      }
    }

    awaitClose {
      for (l in listeners) {
        try {
          // Each stop is guarded so that one failing listener does not keep the remaining ones
          // from stopping.
          nsd.stopServiceDiscovery(l)
        } catch (_: Exception) {
        }
      }
    }
  }

  /**
   * Resolve a DNS-SD record to its A/AAAA endpoint via NsdManager. [onResolved] gets null when the
   * resolve fails or yields no host, so the caller knows the resolve has ended.
   */
  private fun resolve(
    nsd: NsdManager,
    info: NsdServiceInfo,
    onResolved: (DiscoveredDevice?) -> Unit,
  ) {
    nsd.resolveService(info, object : NsdManager.ResolveListener {
      override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) = onResolved(null)
      override fun onServiceResolved(resolved: NsdServiceInfo) {
        val host = resolved.host?.hostAddress ?: return onResolved(null)
        @Suppress("DEPRECATION")
        val port = resolved.port
        val type = resolved.serviceType
        // Falls back to the host address when the record has no service name.
        val name = resolved.serviceName ?: host
        val streamUrl = when {
          type.contains("_rtsp", ignoreCase = true) ->
            "rtsp://$host:$port/"
          type.contains("_http", ignoreCase = true) ->
            "http://$host:$port/"
          else -> ""
        }
        onResolved(
          DiscoveredDevice(
            fingerprint = "mdns-$host-$port",
            displayName = name,
            host = host,
            streamUrl = streamUrl,
            source = DiscoveredDevice.Source.MDNS,
          ),
        )
      }
    })
  }
}
