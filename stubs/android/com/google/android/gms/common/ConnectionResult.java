// Stand-in for Google Play services' ConnectionResult: the outcome of connecting to Play services.
package com.google.android.gms.common;

/**
 * A connection outcome; here the services are always available, so only {@link #SUCCESS} occurs.
 */
public class ConnectionResult {
    /**
     * The connection succeeded.
     */
    public static final int SUCCESS = 0;
}
