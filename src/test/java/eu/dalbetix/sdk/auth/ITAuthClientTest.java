/*
 * Follows a login through `ITAuthClient.openLoginActivity`, from the caller's start request to the
 * result it gets back. The caller's recorded start-for-result gives the request code and intent.
 * That intent is then used to build `ITAuthActivity`, whose `WebView` client decides which URLs to
 * intercept. Finally, the activity's result is fed back to the caller by hand, because Robolectric
 * does not deliver results between activities on its own.
 */
package eu.dalbetix.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import eu.dalbetix.sdk.ui.activity.ITAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ITAuthClientTest {

    /**
     * The login form URL; only navigation that stays on it, such as an added query step, should
     * load inside the web view.
     */
    private static final String FORM = "https://login.example/authorize?client_id=portal";

    /**
     * An activity of another caller, which keeps the result it gets back
     */
    public static class CallerActivity extends Activity {
        /**
         * These fields hold the last values passed to `onActivityResult`; they stay 0 or null
         * until a result is received.
         */
        int mRequestCode;
        int mResultCode;
        Intent mData;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            mRequestCode = requestCode;
            mResultCode = resultCode;
            mData = data;
        }
    }

    // J34: openLoginActivity opens ITAuthActivity on the request's web form; the form's redirect
    // with a code comes back to the caller under the request code
    @Test
    public void loginFormResultComesBackUnderTheRequestCode() {
        CallerActivity caller = Robolectric.buildActivity(CallerActivity.class).setup().get();
        ITAuthClient.openLoginActivity(caller, 7, new ITAuthRequest(FORM));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(ITAuthActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(FORM, started.intent.getStringExtra(ITAuthActivity.EXTRA_WEB_FORM_URL));

        ITAuthActivity auth = Robolectric.buildActivity(ITAuthActivity.class, started.intent).setup().get();
        // The web view is expected to be the only content child, so it is taken as child 0 of the
        // content frame.
        WebView webView = (WebView) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(FORM, shadowOf(webView).getLastLoadedUrl());
        // Returning false lets the `WebView` keep loading a further page of the form.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, FORM + "&step=2"));
        // A redirect to the app's own scheme is intercepted (returns true), and handling it
        // finishes the activity with the code in its result.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "portal://signed-in?code=abc"));
        assertTrue(auth.isFinishing());

        // `receiveResult` hands the auth activity's result code and intent to the caller under the
        // original intent, which calls `onActivityResult` with request code 7.
        shadowOf(caller).receiveResult(started.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        assertEquals(7, caller.mRequestCode);
        assertEquals(Activity.RESULT_OK, caller.mResultCode);
        assertEquals("abc", caller.mData.getData().getQueryParameter("code"));
    }
}
