package eu.dalbetix.sdk.internal.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Registers this device for GCM push and keeps the token in private preferences.
 */
@SuppressWarnings({"unused", "ConstantConditions", "WeakerAccess"})
public final class ITPGcmHelper {
	/**
	 * Broadcast Manager: action sent when the registration process is complete.
	 */
	public static final String REGISTRATION_COMPLETE    = "REGISTRATION_COMPLETE";
	/**
	 * Broadcast Manager: boolean (true/false). Indicates if this registration produced a new token (true),
	 * or if a previously saved token was found (false).
	 */
	public static final String REGISTRATION_NEW_TOKEN   = "REGISTRATION_NEW_TOKEN";
	/**
	 * Broadcast Manager: boolean (true/false). Indicates if the registration process was successful.
	 *
	 * @see #REGISTRATION_COMPLETE
	 */
	public static final String REGISTRATION_SUCCESS     = "REGISTRATION_SUCCESS";
	// Request code passed to the Play Services error dialog, so an Activity can recognise the
	// result in onActivityResult.
	private static final int   PLAY_SERVICES_RESOLUTION_REQUEST = 5962;
	private static final String PREF_GCM_TOKEN = "PREF_GCM_TOKEN";
	private static final String PREF_FILE_NAME = "ITPGcmHelper.prefs";

	private ITPGcmHelper() {
	}

	/**
	 * Register this device to Push Notifications for this app.<br>
	 * The registration runs in a background service.<br>
	 * This method will also check if Play Services is available and will attempt to recover (see {@link #checkPlayServices(Context)})
	 *
	 * @param context  application context
	 * @param senderId GCM sender ID
	 */
	public static void register(Context context, String senderId) {
		// When Play Services is unavailable, no service is started and no broadcast is sent.
		if (checkPlayServices(context)) {
			final Intent intent = new Intent(context, ITPGcmRegistrationIntentService.class);
			intent.putExtra(ITPGcmRegistrationIntentService.EXTRA_SENDER_ID, senderId);
			context.startService(intent);
		}
	}

	/**
	 * Removes locally saved GCM token.
	 *
	 * @param context application context
	 * @see {@link #saveGcmToken(Context, String)}
	 * @see {@link #getGcmToken(Context)}
	 */
	public static void clearGcmToken(final Context context) {
		// Clearing stores "" rather than removing the key; getGcmToken returns "" either way.
		saveGcmToken(context, "");
	}

	/**
	 * Returns previously saved GCM token.
	 *
	 * @param context application context
	 * @return previously saved GCM token or empty if none saved
	 * @see {@link #saveGcmToken(Context, String)}
	 * @see {@link #clearGcmToken(Context)}
	 */
	public static String getGcmToken(Context context) {
		return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).getString(PREF_GCM_TOKEN, "");
	}

	/**
	 * Saves the GCM token
	 *
	 * @param context application context
	 * @param token   GCM token to save
	 * @see {@link #clearGcmToken(Context)}
	 * @see {@link #getGcmToken(Context)}
	 */
	public static void saveGcmToken(Context context, final String token) {
		final SharedPreferences settings = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_GCM_TOKEN, token);
		// apply() writes asynchronously, so a read that follows right away in the same process
		// still sees the new value.
		editor.apply();
	}

	/**
	 * Check that Play Services is available or tries to resolve potential play services connection errors (see
	 * {@link GoogleApiAvailability#isUserResolvableError(int)})
	 *
	 * @param context application context
	 * @return true if the device is ready to connect
	 */
	private static boolean checkPlayServices(final Context context) {
		final boolean result;
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			// The resolution dialog can only be shown from an Activity; with any other context the
			// check just fails silently.
			if (context instanceof Activity && GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
				GoogleApiAvailability.getInstance().getErrorDialog((Activity) context, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			result = false;
		} else {
			result = true;
		}
		return result;
	}
}
