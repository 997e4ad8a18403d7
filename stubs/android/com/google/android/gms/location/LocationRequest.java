// Stand-in for Google Play services' LocationRequest: the wanted accuracy of location updates.
package com.google.android.gms.location;

/**
 * What a caller asks of {@link LocationServices#FusedLocationApi}.
 */
public class LocationRequest {
    /**
     * Block-level accuracy.
     */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    /**
     * Sets the wanted accuracy (the stand-in answers the last known location whatever it is).
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
