// Stand-in for Google Play services' fused location LocationListener.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives locations from {@link LocationServices#FusedLocationApi}.
 */
public interface LocationListener {
    /**
     * A location is known.
     */
    void onLocationChanged(Location location);
}
