package eu.dalbetix.app.portal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.gms.iid.InstanceID;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.AdNotification;
import eu.dalbetix.app.portal.model.NotificationHelper;
import eu.dalbetix.sdk.auth.internal.Oauth;
import eu.dalbetix.sdk.internal.model.ITPTags;
import eu.dalbetix.sdk.model.ITSubscription;
import eu.dalbetix.stub.server.StubState;
import eu.dalbetix.testing.ServerTestCase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Log in, resume a session, the home-account gate and log out, from the login screen
 */
public class SessionTest extends ServerTestCase {

    private static final ITSubscription.Category[] CATEGORIES = {ITSubscription.Category.NEWS,
            ITSubscription.Category.CLASSIFIED_AD, ITSubscription.Category.CLASSIFIED_AD_REPLY,
            ITSubscription.Category.CLASSIFIED_AD_EXPIRY};

    private AuthActivity openLogin() {
        return Robolectric.buildActivity(AuthActivity.class).setup().get();
    }

    private static void type(AuthActivity auth, String username, String password) {
        ((AutoCompleteTextView) auth.findViewById(R.id.itp_auth_edit_username)).setText(username);
        ((EditText) auth.findViewById(R.id.itp_auth_edit_password)).setText(password);
    }

    private static void submit(AuthActivity auth, String username, String password) {
        type(auth, username, password);
        ((EditText) auth.findViewById(R.id.itp_auth_edit_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static void assertOpensMain(AuthActivity auth) {
        assertEquals(MainActivity.class.getName(), nextStarted(auth).getComponent().getClassName());
        assertTrue(auth.isFinishing());
    }

    private SharedPreferences prefs(String name) {
        return mApp.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // J1: the sign-in button stores the server's token and opens the main screen, and the account
    // is offered in the username drop-down next time; J3: a home account's tags are stored, and
    // their labels shown even where one was read before they came
    @Test
    public void signInStoresTheTokenAndRemembersTheAccount() {
        assertEquals("kitchen", ITPTags.getLabel(mApp, "kitchen"));
        AuthActivity auth = openLogin();
        type(auth, "alice", "alice-pass");
        auth.findViewById(R.id.itp_auth_button_sign_in).performClick();

        assertOpensMain(auth);
        assertEquals("alice", state().tokens.get(Oauth.getInstance(mApp).getAccessToken()).username);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs("IntentTags.prefs").getString("tags", "").contains("kitchen");
            }
        });
        assertEquals("Kitchen", ITPTags.getLabel(mApp, "kitchen"));

        Oauth.getInstance(mApp).logout();
        AutoCompleteTextView username = (AutoCompleteTextView) openLogin().findViewById(R.id.itp_auth_edit_username);
        assertEquals(1, username.getAdapter().getCount());
        assertEquals("alice", username.getAdapter().getItem(0));
    }

    // J1: an empty field, a wrong password (HTTP 400) and no server each show their message
    @Test
    public void signInErrorsShowTheirMessage() {
        AuthActivity auth = openLogin();
        submit(auth, "alice", "");
        waitForText(auth, auth.getString(R.string.auth_missing_field));
        submit(auth, "alice", "wrong");
        waitForText(auth, auth.getString(R.string.auth_unauthorized));
        mServer.stop();
        submit(auth, "alice", "alice-pass");
        waitForText(auth, auth.getString(R.string.it_error_no_network));

        assertNull(shadowOf(auth).getNextStartedActivity());
        assertEquals("", Oauth.getInstance(mApp).getAccessToken());
        assertTrue(auth.findViewById(R.id.itp_auth_edit_password).isEnabled());
    }

    // J2: a valid stored token skips the form; an expired one is refreshed through the server,
    // then J3 opens the main screen; a refresh the server refuses shows the form again, whose
    // done key signs in
    @Test
    public void resumeSkipsTheFormOrRefreshesTheToken() {
        signIn("alice", "alice-pass");
        AuthActivity auth = openLogin();
        assertEquals(View.GONE, auth.findViewById(R.id.itp_auth_edit_username).getVisibility());
        assertOpensMain(auth);
        assertEquals(1, state().tokens.size());

        String refreshToken = Oauth.getInstance(mApp).getRefreshToken();
        prefs("IntentOauth.prefs").edit().putLong("access_token_expiry", 0).commit();
        assertOpensMain(openLogin());
        assertTrue(Oauth.getInstance(mApp).hasValidAccessToken());
        assertEquals("alice", state().tokens.get(Oauth.getInstance(mApp).getAccessToken()).username);
        assertFalse(state().refreshTokens.containsKey(refreshToken));

        prefs("IntentOauth.prefs").edit().putLong("access_token_expiry", 0).putString("refresh_token", "stale").commit();
        final AuthActivity refused = openLogin();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refused.findViewById(R.id.itp_auth_edit_username).getVisibility() == View.VISIBLE;
            }
        });
        assertNull(shadowOf(refused).getNextStartedActivity());
        submit(refused, "alice", "alice-pass");
        assertOpensMain(refused);
    }

    // J3: a non-home account gets user_forbidden and is logged out; a token the server no longer
    // knows gets user_not_found
    @Test
    public void gateRefusesOtherAccounts() {
        AuthActivity auth = openLogin();
        submit(auth, "carl", "carl-pass");
        waitForText(auth, auth.getString(R.string.user_forbidden));
        assertEquals("", Oauth.getInstance(mApp).getAccessToken());
        assertEquals("", Oauth.getInstance(mApp).getRefreshToken());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.itp_auth_edit_username).getVisibility());
        assertNull(shadowOf(auth).getNextStartedActivity());

        signIn("alice", "alice-pass");
        mServer.reset();
        auth = openLogin();
        waitForText(auth, auth.getString(R.string.user_not_found));
        assertEquals("", Oauth.getInstance(mApp).getAccessToken());
    }

    // J4: logging out from the drawer unsubscribes each category from push on the server, clears
    // the stored notifications and the tokens, and returns to the login screen
    @Test
    public void logOutFromTheDrawer() throws Exception {
        signIn("alice", "alice-pass");
        final StubState.Account alice = state().account("alice");
        String deviceId = InstanceID.getInstance(mApp).getId();
        for (ITSubscription.Category category : CATEGORIES) {
            List<ITSubscription.PushToken> push = new ArrayList<>();
            push.add(new ITSubscription.PushToken(ITSubscription.Platform.ANDROID, deviceId, "gcm-token"));
            alice.push.put(category.name(), push);
        }
        NotificationHelper.setSubscribeOnLaunch(mApp, false);
        // An ad's: the News tab that opens first clears the news ones itself
        NotificationHelper.saveUnreadNotification(mApp, ITSubscription.Category.CLASSIFIED_AD,
                new AdNotification(new JSONObject().put("classifiedId", "ad-4")));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.main_drawer)).getMenu().performIdentifierAction(R.id.menu_drawer_logout, 0);

        Intent next = nextStarted(main);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", Oauth.getInstance(mApp).getRefreshToken());
        assertTrue(NotificationHelper.loadUnreadNotifications(mApp, ITSubscription.Category.CLASSIFIED_AD).getNotifications().isEmpty());
        assertTrue(NotificationHelper.subscribeOnLaunch(mApp));
        for (ITSubscription.Category category : CATEGORIES) {
            assertTrue(alice.push.get(category.name()).isEmpty());
        }
    }
}
