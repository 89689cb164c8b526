/*
 * An immutable record of one discovered device: a fingerprint, display name, host, optional ONVIF
 * address, stream URL, protocol source and profile list. Value equality covers all seven fields,
 * and hashCode folds them in the same order. copy and the masked constructor use bit flags to
 * choose between given values and existing or default ones. ServiceResolveListener builds
 * instances through the masked constructor.
 */
package app.onvif;

import collections.EmptyList;
import hashing.HashCombiner;
import intrinsics.Intrinsics;

import java.util.List;

/**
 * One device found during network discovery.
 */
public final class DiscoveredDevice {
    /**
     * ServiceResolveListener builds this as "mdns-" plus address plus "-" plus port.
     */
    public final String fingerprint;
    public final String displayName;
    public final String host;
    /**
     * May be null, because neither constructor checks it and the masked constructor sets it to
     * null when bit 8 is set.
     */
    public final String onvifXAddr;
    public final String streamUrl;
    public final CameraProtocol source;
    public final List onvifProfiles;

    public DiscoveredDevice(String fingerprint, String displayName, String host, String onvifXAddr, String streamUrl, CameraProtocol source, List onvifProfiles) {
        // onvifXAddr and source are not checked, so only these five arguments are guaranteed
        // non-null.
        Intrinsics.checkNotNullParameter("fingerprint", fingerprint);
        Intrinsics.checkNotNullParameter("displayName", displayName);
        Intrinsics.checkNotNullParameter("host", host);
        Intrinsics.checkNotNullParameter("streamUrl", streamUrl);
        Intrinsics.checkNotNullParameter("onvifProfiles", onvifProfiles);
        this.fingerprint = fingerprint;
        this.displayName = displayName;
        this.host = host;
        this.onvifXAddr = onvifXAddr;
        this.streamUrl = streamUrl;
        this.source = source;
        this.onvifProfiles = onvifProfiles;
    }

    // Set bits of mask keep the original value for displayName, streamUrl and onvifProfiles.
    public static DiscoveredDevice copy(DiscoveredDevice o, String newDisplayName, String newStreamUrl, List newProfiles, int mask) {
        // Fingerprint, host, onvifXAddr and source are always taken from o. Example: with mask 66
        // (2 + 64), the display name and profiles of o are kept and newStreamUrl is used.
        String fingerprint = o.fingerprint;
        String displayName = (mask & 2) != 0 ? o.displayName : newDisplayName;
        String host = o.host;
        String onvifXAddr = o.onvifXAddr;
        String streamUrl = (mask & 16) != 0 ? o.streamUrl : newStreamUrl;
        CameraProtocol source = o.source;
        List onvifProfiles = (mask & 64) != 0 ? o.onvifProfiles : newProfiles;
        o.getClass();
        Intrinsics.checkNotNullParameter("fingerprint", fingerprint);
        Intrinsics.checkNotNullParameter("displayName", displayName);
        Intrinsics.checkNotNullParameter("host", host);
        Intrinsics.checkNotNullParameter("streamUrl", streamUrl);
        // Unlike the main constructor, copy rejects a null source.
        Intrinsics.checkNotNullParameter("source", source);
        Intrinsics.checkNotNullParameter("onvifProfiles", onvifProfiles);
        return new DiscoveredDevice(fingerprint, displayName, host, onvifXAddr, streamUrl, source, onvifProfiles);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // equals compares all seven fields, and source is compared by reference.
        if (!(obj instanceof DiscoveredDevice)) {
            return false;
        }
        DiscoveredDevice discoveredDevice = (DiscoveredDevice) obj;
        String otherFingerprint = discoveredDevice.fingerprint;
        if (!Intrinsics.areEqual(this.fingerprint, otherFingerprint)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.displayName, discoveredDevice.displayName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.host, discoveredDevice.host)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.onvifXAddr, discoveredDevice.onvifXAddr)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.streamUrl, discoveredDevice.streamUrl)) {
            return false;
        }
        if (this.source != discoveredDevice.source) {
            return false;
        }
        if (!Intrinsics.areEqual(this.onvifProfiles, discoveredDevice.onvifProfiles)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int hash = HashCombiner.combine(this.displayName, this.fingerprint.hashCode() * 31, 31);
        int hashWithHost = HashCombiner.combine(this.host, hash, 31);
        // A null onvifXAddr adds 0 to the hash instead of throwing.
        String xAddr = this.onvifXAddr;
        return this.onvifProfiles.hashCode() + ((this.source.hashCode() + HashCombiner.combine(this.streamUrl, (hashWithHost + (xAddr == null ? 0 : xAddr.hashCode())) * 31, 31)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("DiscoveredDevice(fingerprint=");
        sb.append(this.fingerprint);
        sb.append(", displayName=");
        sb.append(this.displayName);
        sb.append(", host=");
        sb.append(this.host);
        sb.append(", onvifXAddr=");
        sb.append(this.onvifXAddr);
        sb.append(", streamUrl=");
        sb.append(this.streamUrl);
        sb.append(", source=");
        sb.append(this.source);
        sb.append(", onvifProfiles=");
        sb.append(this.onvifProfiles);
        sb.append(")");
        return sb.toString();
    }

    // Bits 8 and 16 of mask replace onvifXAddr and streamUrl with their defaults.
    public DiscoveredDevice(String fingerprint, String displayName, String host, String onvifXAddr, String streamUrl, CameraProtocol source, int mask) {
        // Profiles are always the empty list on this path. ServiceResolveListener passes 72, which
        // is 64 + 8: bit 8 sets onvifXAddr to null, bit 16 is clear so streamUrl is kept, and bit
        // 64 has no effect here.
        this(fingerprint, displayName, host,
                (mask & 8) != 0 ? null : onvifXAddr,
                (mask & 16) != 0 ? "" : streamUrl,
                source, EmptyList.INSTANCE);
    }
}
