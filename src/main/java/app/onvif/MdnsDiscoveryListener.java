package app.onvif;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;
import callbacks.DeviceAdder;
import events.DeviceListener;
import intrinsics.Intrinsics;

import java.util.List;

/**
 * NSD discovery callback. Every found service is resolved and reported to deviceListener. Start
 * failures are logged, and all other events are ignored.
 */
public final class MdnsDiscoveryListener implements NsdManager.DiscoveryListener {
    public final DeviceListener deviceListener;
    public final NsdManager nsdManager;

    public MdnsDiscoveryListener(NsdManager nsdManager, DeviceListener deviceListener) {
        this.nsdManager = nsdManager;
        this.deviceListener = deviceListener;
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onDiscoveryStarted(String str) {
        Intrinsics.checkNotNullParameter("serviceType", str);
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onDiscoveryStopped(String str) {
        Intrinsics.checkNotNullParameter("serviceType", str);
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onServiceFound(NsdServiceInfo nsdServiceInfo) {
        Intrinsics.checkNotNullParameter("info", nsdServiceInfo);
        List serviceTypes = MdnsServiceTypes.SERVICE_TYPES;
        // A new resolve listener is created for each service, because NsdManager is handed one per
        // resolveService call. Its resolved device is passed on through the DeviceAdder.
        this.nsdManager.resolveService(nsdServiceInfo, new ServiceResolveListener(new DeviceAdder(4, this.deviceListener)));
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onServiceLost(NsdServiceInfo nsdServiceInfo) {
        Intrinsics.checkNotNullParameter("info", nsdServiceInfo);
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onStartDiscoveryFailed(String str, int i) {
        Intrinsics.checkNotNullParameter("serviceType", str);
        Log.w("MdnsDiscovery", "start " + str + " failed err=" + i);
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onStopDiscoveryFailed(String str, int i) {
        Intrinsics.checkNotNullParameter("serviceType", str);
    }
}
