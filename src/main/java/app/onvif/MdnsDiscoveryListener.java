/*
 * Receives NsdManager mDNS discovery callbacks. For each found service, it asks the same
 * NsdManager to resolve it through a new ServiceResolveListener, which wraps the stored
 * DeviceListener in a DeviceAdder. The other callbacks only check their arguments, except a failed
 * start, which logs the service type and error code under the "MdnsDiscovery" tag.
 */
package app.onvif;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;
import callbacks.DeviceAdder;
import events.DeviceListener;
import intrinsics.Intrinsics;

public final class MdnsDiscoveryListener implements NsdManager.DiscoveryListener {
    public final DeviceListener deviceListener;
    public final NsdManager nsdManager;

    public MdnsDiscoveryListener(NsdManager nsdManager, DeviceListener deviceListener) {
        this.nsdManager = nsdManager;
        this.deviceListener = deviceListener;
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onDiscoveryStarted(String serviceType) {
        Intrinsics.checkNotNullParameter("serviceType", serviceType);
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onDiscoveryStopped(String serviceType) {
        Intrinsics.checkNotNullParameter("serviceType", serviceType);
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onServiceFound(NsdServiceInfo info) {
        Intrinsics.checkNotNullParameter("info", info);
        // Found services reach deviceListener only after resolution succeeds.
        // ServiceResolveListener drops failed resolutions and results that have no host address.
        this.nsdManager.resolveService(info, new ServiceResolveListener(new DeviceAdder(4, this.deviceListener)));
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onServiceLost(NsdServiceInfo info) {
        // A lost service is not removed or reported anywhere by this listener.
        Intrinsics.checkNotNullParameter("info", info);
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Intrinsics.checkNotNullParameter("serviceType", serviceType);
        Log.w("MdnsDiscovery", "start " + serviceType + " failed err=" + errorCode);
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
        // A failed stop is neither logged nor retried.
        Intrinsics.checkNotNullParameter("serviceType", serviceType);
    }
}
