// Stand-in for Google Play services' LocationServices: the fused location answers the platform
// LocationManager's newest last known location (of any provider), if there is one.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Entry point of the location APIs.
 */
public final class LocationServices {
    /**
     * The location API, to build a {@link GoogleApiClient} with.
     */
    public static final Api API = new Api();

    /**
     * The fused location provider.
     */
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {}

    /**
     * Gives the device's location to listeners.
     */
    public static final class FusedLocationProviderApi {
        private FusedLocationProviderApi() {}

        /**
         * Calls the listener with the newest last known location of the platform's providers; nothing
         * when none is known.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            LocationManager manager = (LocationManager) client.getContext().getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            if (newest != null) {
                listener.onLocationChanged(newest);
            }
        }

        /**
         * Stops updates to the listener (none are kept after the answer).
         */
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        }
    }
}
