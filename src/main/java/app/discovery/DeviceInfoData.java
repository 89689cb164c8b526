/*
 * Holds six text values of a device in final fields, with field-wise equality. The full
 * constructor passes each value through j_2.e before storing it, and the mask constructor
 * substitutes defaults and then delegates to it. withGpsStatus builds a copy that differs only in
 * gpsStatus. equals, hashCode and toString all read the same six fields.
 */
package app.discovery;

import S2.j_2;

import t0.u_2;

/**
 * Device info values shown on the device info screen.
 */
public final class DeviceInfoData {
    public final String deviceName;
    public final String cameraLabel;
    public final String cameraResolution;
    public final String micLabel;
    public final String gpsStatus;
    public final String appVersion;

    public DeviceInfoData(String deviceName, String cameraLabel, String cameraResolution, String micLabel, String gpsStatus, String appVersion) {
        j_2.e("deviceName", deviceName);
        j_2.e("cameraLabel", cameraLabel);
        j_2.e("cameraResolution", cameraResolution);
        j_2.e("micLabel", micLabel);
        j_2.e("gpsStatus", gpsStatus);
        j_2.e("appVersion", appVersion);
        this.deviceName = deviceName;
        this.cameraLabel = cameraLabel;
        this.cameraResolution = cameraResolution;
        this.micLabel = micLabel;
        this.gpsStatus = gpsStatus;
        this.appVersion = appVersion;
    }

    // Bits of defaultMask select the default value for each argument; the resolution always starts empty.
    public DeviceInfoData(String deviceName, String cameraLabel, String micLabel, String gpsStatus, String appVersion, int defaultMask) {
        // Bit 4 is never tested, so cameraResolution is "" for any mask. For example, mask 17
        // (bits 1 and 16) gives deviceName "" and gpsStatus "Not available" and keeps the other
        // passed values.
        this((defaultMask & 1) != 0 ? "" : deviceName, (defaultMask & 2) != 0 ? "" : cameraLabel, "",
                (defaultMask & 8) != 0 ? "" : micLabel, (defaultMask & 16) != 0 ? "Not available" : gpsStatus,
                (defaultMask & 32) != 0 ? "" : appVersion);
    }

    /**
     * Returns a new instance and leaves source unchanged. The five copied values are passed
     * through j_2.e here, and the new gpsStatus is checked by the constructor it reaches.
     */
    public static DeviceInfoData withGpsStatus(DeviceInfoData source, String gpsStatus) {
        String deviceName = source.deviceName;
        String cameraLabel = source.cameraLabel;
        String cameraResolution = source.cameraResolution;
        String micLabel = source.micLabel;
        String appVersion = source.appVersion;
        source.getClass();
        j_2.e("deviceName", deviceName);
        j_2.e("cameraLabel", cameraLabel);
        j_2.e("cameraResolution", cameraResolution);
        j_2.e("micLabel", micLabel);
        j_2.e("appVersion", appVersion);
        return new DeviceInfoData(deviceName, cameraLabel, cameraResolution, micLabel, gpsStatus, appVersion);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceInfoData)) {
            return false;
        }
        DeviceInfoData other = (DeviceInfoData) obj;
        // Compares the six fields in declaration order through j_2.a and stops at the first
        // mismatch.
        return j_2.a(this.deviceName, other.deviceName)
            && j_2.a(this.cameraLabel, other.cameraLabel)
            && j_2.a(this.cameraResolution, other.cameraResolution)
            && j_2.a(this.micLabel, other.micLabel)
            && j_2.a(this.gpsStatus, other.gpsStatus)
            && j_2.a(this.appVersion, other.appVersion);
    }

    @Override
    public final int hashCode() {
        // Folds the first five field hashes through nested u_2.a calls with factor 31, starting
        // from deviceName's hash times 31, then adds appVersion's hash. Any field added to equals
        // has to be added here too, or equal objects could hash differently.
        return this.appVersion.hashCode() + u_2.a(this.gpsStatus, u_2.a(this.micLabel, u_2.a(this.cameraResolution, u_2.a(this.cameraLabel, this.deviceName.hashCode() * 31, 31), 31), 31), 31);
    }

    @Override
    public final String toString() {
        return "DeviceInfoData(deviceName=" + this.deviceName + ", cameraLabel=" + this.cameraLabel + ", cameraResolution=" + this.cameraResolution + ", micLabel=" + this.micLabel + ", gpsStatus=" + this.gpsStatus + ", appVersion=" + this.appVersion + ")";
    }
}
