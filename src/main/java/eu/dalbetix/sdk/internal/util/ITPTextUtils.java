package eu.dalbetix.sdk.internal.util;

import android.content.Context;

import eu.dalbetix.sdk.internal.R;

/**
 * Text formatting helpers.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class ITPTextUtils {
	private ITPTextUtils() {
	}

	/**
	 * Returns a nicely formatted distance for display. Below 1 km the distance is shown in rounded meters,
	 * below 10 km in kilometers with the decimal format, and above that in rounded kilometers.
	 *
	 * @param context  the Android context. Used for string formatting.
	 * @param distance distance in meters.
	 * @return a formatted string based on the magnitude of the value
	 */
	public static String formatDistance(final Context context, double distance) {
		final String formattedDistance;
		// The limits are in meters: 999.6 shows as 1000 m, because rounding happens after the
		// check; 1500 goes through the decimal format as 1.5; 12400 shows as 12 km.
		if (distance < 1000) {
			formattedDistance = context.getString(R.string.distance_meters, Math.round(distance));
		} else if (distance < 10000) {
			formattedDistance = context.getString(R.string.distance_kilometers_decimal, distance / 1000);
		} else {
			formattedDistance = context.getString(R.string.distance_kilometers, Math.round(distance / 1000));
		}
		return formattedDistance;
	}
}
