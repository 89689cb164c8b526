/*
 * Holds the three mDNS service types, RTSP, ONVIF and HTTP, as one shared list constant.
 */
package app.onvif;

import collections.DeviceLabels;

import java.util.List;

public abstract class MdnsServiceTypes {
    public static final List SERVICE_TYPES = DeviceLabels.listOf(new String[]{"_rtsp._tcp.", "_onvif._tcp.", "_http._tcp."});
}
