package eu.dalbetix.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import eu.dalbetix.sdk.auth.internal.Oauth;
import eu.dalbetix.sdk.ui.activity.ITAuthActivity;

/**
 * Client for the authentication module
 */
public final class ITAuthClient {

   private ITAuthClient() {
        // Private constructor to prevent instantiation
    }

    /**
     * Build an intent that will start the login activity
     *
     * @param context the context that will use this intent
     * @param authRequest the request to authenticate
     * @return an intent to start the login activity
     */
    public static Intent createLoginActivityIntent(Context context, ITAuthRequest authRequest) {
        // The login form URL travels as a string extra, so the activity receives the URL's
        // external form.
        final Intent intent = new Intent(context, ITAuthActivity.class);
        intent.putExtra(ITAuthActivity.EXTRA_WEB_FORM_URL, authRequest.url.url().toExternalForm());
        // With no history, the login screen is dropped from the back stack once the user leaves
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        return intent;
    }

    /**
     * Start the login activity
     *
     * @param activity the activity that will start the login activity
     * @param requestCode the request code used to identify the final result
     * @param authRequest the request to authenticate
     */
    public static void openLoginActivity(Activity activity, int requestCode, ITAuthRequest authRequest) {
        final Intent intent = createLoginActivityIntent(activity, authRequest);
        // The result comes back to the caller's onActivityResult under the given request code.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Log out the current user
     *
     * @param context the context
     */
    public static void logout(Context context) {
        Oauth.getInstance(context).logout();
    }
}
