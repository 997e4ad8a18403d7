// Stand-in for Google Play services' Api: names an API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

/**
 * An API that a {@link GoogleApiClient} can be built with.
 */
public final class Api {
}
