package eu.dalbetix.sdk.internal.util;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;

import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITNotificationApi;

/**
 * Asynchronously handles an intent using a worker thread. Receives a GCM intent request and starts the registration process (which consists
 * of getting an InstanceID instance, using it to get a token, and sending that token to the backend).<br>
 * <br>
 * The result is then broadcasted locally using LocalBroadcastManager (see {@link ITPGcmHelper#REGISTRATION_COMPLETE},
 * {@link ITPGcmHelper#REGISTRATION_NEW_TOKEN} and {@link ITPGcmHelper#REGISTRATION_SUCCESS})
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ITPGcmRegistrationIntentService extends IntentService {
	// Intent extra carrying the sender ID that is passed to InstanceID.getToken.
	public static final String EXTRA_SENDER_ID = "senderId";

	private ITNotificationApi mNotificationApi;

	public ITPGcmRegistrationIntentService() {
		super(ITPGcmRegistrationIntentService.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created once per service instance and reused for every intent that instance handles.
		mNotificationApi = new ITNotificationApi(this);
	}

	/**
	 * Receives a GCM intent request and starts the registration process (which consists
	 * of getting an InstanceID instance, using it to get a token, and sending that token to the backend).
	 *
	 * @param intent intent received
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		final String existingToken = ITPGcmHelper.getGcmToken(this);

		// A stored token skips registration entirely and reports success with NEW_TOKEN false.
		if (!TextUtils.isEmpty(existingToken)) {
			broadcastResult(true, false);
		} else {
			try {
				final String projectId = intent.getStringExtra(EXTRA_SENDER_ID);
				final InstanceID instanceID = InstanceID.getInstance(this);
				final String SCOPE = "GCM";
				final String deviceId = instanceID.getId();
				// Blocking network call; this runs on the IntentService worker thread.
				final String token = instanceID.getToken(projectId, SCOPE, null);

				// The token is saved only after the backend accepts it, so a failed upload leads
				// to a retry on the next register call.
				sendTokenToServer(deviceId, token);
			} catch (Exception e) {
				// Listeners are told that getting the token failed.
				ITPGcmHelper.clearGcmToken(this);
				broadcastResult(false, false);
			}
		}
	}

	/**
	 * Sends received GCM token to Intent Platform API.
	 *
	 * @param deviceId device ID
	 * @param token    received GCM token
	 */
	private void sendTokenToServer(String deviceId, final String token) {
		// The callback may run after onHandleIntent returns and the service stops; it saves the
		// token using the service as the context.
		mNotificationApi.registerGcmToken(deviceId, token, new ITApiCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				ITPGcmHelper.saveGcmToken(ITPGcmRegistrationIntentService.this, token);
				broadcastResult(true, true);
			}

			@Override
			public void onFailure(int code, String message) {
				broadcastResult(false, false);
			}
		});
	}

	/**
	 * Broadcast the GCM registration result to any app component listening for {@link ITPGcmHelper#REGISTRATION_COMPLETE}
	 *
	 * @param registrationSucceeded whether or not the registration was a success
	 * @param newRegistration       whether or not the registration was a new token or not
	 * @see ITPGcmHelper#REGISTRATION_COMPLETE
	 * @see ITPGcmHelper#REGISTRATION_NEW_TOKEN
	 * @see ITPGcmHelper#REGISTRATION_SUCCESS
	 */
	private void broadcastResult(final boolean registrationSucceeded, final boolean newRegistration) {
		final Intent registrationComplete = new Intent(ITPGcmHelper.REGISTRATION_COMPLETE);
		registrationComplete.putExtra(ITPGcmHelper.REGISTRATION_SUCCESS, registrationSucceeded);
		registrationComplete.putExtra(ITPGcmHelper.REGISTRATION_NEW_TOKEN, newRegistration);
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}
}
