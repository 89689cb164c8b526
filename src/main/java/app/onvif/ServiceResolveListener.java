/*
 * Turns a resolved NsdServiceInfo into a DiscoveredDevice and passes it to the callback given at
 * construction. Failed resolves are ignored. A resolved service without a host or a host address
 * is dropped before any device is built.
 */
package app.onvif;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import callbacks.DeviceAdder;
import functions.Callback1;
import intrinsics.Intrinsics;
import text.StringOps;

import java.net.InetAddress;

public final class ServiceResolveListener implements NsdManager.ResolveListener {
    public final Callback1 onResolved;

    public ServiceResolveListener(DeviceAdder deviceAdder) {
        this.onResolved = deviceAdder;
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        Intrinsics.checkNotNullParameter("serviceInfo", serviceInfo);
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onServiceResolved(NsdServiceInfo resolved) {
        Intrinsics.checkNotNullParameter("resolved", resolved);
        InetAddress host = resolved.getHost();
        if (host == null) {
            return;
        }
        String hostAddress = host.getHostAddress();
        if (hostAddress == null) {
            return;
        }
        int port = resolved.getPort();
        String serviceType = resolved.getServiceType();
        Intrinsics.checkNotNull(serviceType);
        // A missing service name falls back to the host address, so displayName is never null.
        String serviceName = resolved.getServiceName();
        if (serviceName == null) {
            serviceName = hostAddress;
        }
        String streamUrl = !StringOps.startsWith(serviceType, "_rtsp", true) ? !StringOps.startsWith(serviceType, "_http", true) ? "" : "http://" + hostAddress + ":" + port + "/" : "rtsp://" + hostAddress + ":" + port + "/";
        // The same address and port always give the same fingerprint, whichever service type was
        // found. Mask 72 leaves onvifXAddr null and keeps the chosen URL.
        this.onResolved.invoke(new DiscoveredDevice("mdns-" + hostAddress + "-" + port, serviceName, hostAddress, null, streamUrl, CameraProtocol.MDNS, 72));
    }
}
