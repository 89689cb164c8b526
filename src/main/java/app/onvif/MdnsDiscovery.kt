package app.onvif

import android.content.Context
import android.net.nsd.NsdManager
import android.util.Log
import app.lambdas.CloseAction
import f3.i_2
import f3.o_2

/**
 * Runs mDNS service discovery for a fixed set of service types and
 * forwards what the listeners report to the producer scope of a
 * callback flow.
 */
class MdnsDiscovery(
    private val context: Context
) {
    /**
     * Starts NSD discovery for every [MdnsServiceTypes.SERVICE_TYPES]
     * entry, then suspends until the producer scope is closed.
     *
     * @param producer the producer scope that the discovery listeners
     *   send their results to.
     */
    suspend fun run(producer: o_2) {
        val nsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
        val listeners = ArrayList<MdnsDiscoveryListener>()
        for (serviceType in MdnsServiceTypes.SERVICE_TYPES) {
            // Each service type gets its own listener because NsdManager rejects reusing one
            // listener across active discoveries.
            val listener = MdnsDiscoveryListener(nsdManager, producer)
            try {
                nsdManager.discoverServices(
                    serviceType,
                    NsdManager.PROTOCOL_DNS_SD,
                    listener
                )
                // Only listeners whose registration succeeded are kept, so cleanup never touches a
                // listener that was never registered.
                listeners.add(listener)
            } catch (e: Exception) {
                // A failing service type is logged and skipped; the remaining types are still
                // attempted.
                Log.w(TAG, "discoverServices($serviceType): ${e.message}")
            }
        }
        // Runs when the flow is closed, with the registered listeners and the manager.
        val disposable = CloseAction(listeners, 2, nsdManager)
        // Suspends here until the flow is closed, then runs the close action; if every
        // registration failed it still waits.
        i_2.b(producer, disposable)
    }

    companion object {
        private const val TAG = "MdnsDiscovery"
    }
}
