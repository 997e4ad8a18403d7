package eu.dalbetix.sdk.auth.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Oauth reads the tokens that ITPOauth stores in IntentOauth.prefs
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OauthTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private void store(String accessToken, long expiry) {
        mContext.getSharedPreferences("IntentOauth.prefs", Context.MODE_PRIVATE).edit()
                .putString("current_user", "jane")
                .putString("access_token", accessToken)
                .putString("refresh_token", "refresh")
                .putLong("access_token_expiry", expiry)
                .commit();
    }

    @Test
    public void accessTokenIsValidUntilItsExpiry() {
        Oauth oauth = Oauth.getInstance(mContext);
        assertFalse(oauth.hasValidAccessToken());

        store("access", System.currentTimeMillis() + 60000);
        assertTrue(oauth.hasValidAccessToken());

        store("access", System.currentTimeMillis() - 1);
        assertFalse(oauth.hasValidAccessToken());

        store("", System.currentTimeMillis() + 60000);
        assertFalse(oauth.hasValidAccessToken());
    }

    @Test
    public void logoutClearsTheTokensAndKeepsTheUser() {
        store("access", System.currentTimeMillis() + 60000);
        Oauth oauth = Oauth.getInstance(mContext);
        assertEquals("refresh", oauth.getRefreshToken());

        oauth.logout();

        SharedPreferences preferences = mContext.getSharedPreferences("IntentOauth.prefs", Context.MODE_PRIVATE);
        assertFalse(oauth.hasValidAccessToken());
        assertEquals("", oauth.getRefreshToken());
        assertEquals("", oauth.getAccessToken());
        assertEquals("jane", preferences.getString("current_user", ""));
    }
}
