/*
 * Extends an SDK login screen so that a successful login only counts for home accounts. Once the
 * base class reports success, it fetches the current user and either opens the main screen or
 * rejects the login. A user who is not a home account, or who cannot be fetched, is logged out
 * again and sees a message, and the login fields come back for another try.
 */
package eu.dalbetix.app.portal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.res.ResourcesCompat;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.util.di.Injector;
import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITUserApi;
import eu.dalbetix.sdk.auth.ITAuthClient;
import eu.dalbetix.sdk.internal.model.ITPTags;
import eu.dalbetix.sdk.internal.ui.activity.ITPAuthActivity;
import eu.dalbetix.sdk.model.ITUser;

import javax.inject.Inject;

public class AuthActivity extends ITPAuthActivity {

    @Inject
    ITUserApi mUserApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields are injected before the base class's setup runs, so mUserApi is already set.
        Injector.inject(this);
        super.onCreate(savedInstanceState);

        setLogoDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.logo, null));
    }

    @Override
    protected void onAuthenticationSuccess() {
        // The user lookup is asynchronous, so the screen decides only inside the callbacks.
        mUserApi.getCurrentUser(new ITApiCallback<ITUser>() {
            @Override
            public void onSuccess(ITUser currentUser) {
                if (currentUser.isHomeAccount()) {
                    startMainActivity();
                } else {
                    cancelAuth(R.string.user_forbidden);
                }
            }
            @Override
            public void onFailure(int httpCode, String message) {
                // Failed to get current user.
                cancelAuth(R.string.user_not_found);
            }
        });
    }

    private void startMainActivity() {
        // Load the tags from server and save them into the local storage.
        ITPTags.loadFromServerAndSaveToLocalStorage(this);
        // Start the main activity.
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen from the back stack, so pressing back in the main
        // screen does not return here.
        finish();
    }

    private void cancelAuth(int messageId) {
        Snackbar.make(findViewById(android.R.id.content), messageId,
                Snackbar.LENGTH_LONG)
                .show();
        // Logging out drops the session that just succeeded, so the rejected user is not left
        // signed in.
        ITAuthClient.logout(this);
        setFieldsVisible(true);
    }
}
