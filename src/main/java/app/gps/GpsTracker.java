/*
 * Prepares location tracking alongside a SignalingClient. The constructor keeps the client,
 * creates a fused location provider for the application, builds a location request and creates a
 * GpsLocationCallback from 1 and this tracker.
 */
package app.gps;

import android.app.Application;

import api.ApiDescriptor;

import apiclient.ClientOptionDefaults;
import apiclient.ClientOptions;
import apiclient.ClientSettings;

import checks.NullChecks;

import com.google.android.gms.location.LocationRequest;

import location.FusedLocationClient;

import locationconfig.LocationDefaults;
import locationconfig.LocationRequestBuilder;

import signaling.SignalingClient;

public final class GpsTracker {

    public static final GpsTrackerCompanion Companion = new GpsTrackerCompanion();

    public final SignalingClient signalingClient;

    public final FusedLocationClient locationProvider;

    public final GpsLocationCallback locationCallback;

    public final LocationRequest locationRequest;
    public boolean started;

    public GpsTracker(Application application, SignalingClient signalingClient) {
        NullChecks.checkParameter("signalingClient", signalingClient);
        this.signalingClient = signalingClient;
        int defaultsCode = LocationDefaults.code;
        ClientOptions options = ClientOptionDefaults.NONE;
        ClientSettings settings = ClientSettings.DEFAULT;
        ApiDescriptor locationApi = FusedLocationClient.API;
        this.locationProvider = new FusedLocationClient(application, locationApi, options, settings);
        // Same settings as in GpsModeClient: value 100 with a 5000 ms interval, a 2000 ms minimum
        // update interval, a 10000 ms maximum update delay and waitForAccurateLocation set. The
        // two requests are built separately, so changing one does not change the other.
        LocationRequestBuilder builder = new LocationRequestBuilder(100, 5000L);
        builder.setMinUpdateIntervalMillis(2000L);
        builder.setMaxUpdateDelayMillis(10000L);
        builder.waitForAccurateLocation = true;
        this.locationRequest = builder.build();
        this.locationCallback = new GpsLocationCallback(1, this);
    }
}
