package eu.dalbetix.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.app.portal.util.WeatherAPI;
import eu.dalbetix.sdk.auth.internal.Oauth;
import eu.dalbetix.sdk.internal.auth.ITPOauth;
import eu.dalbetix.sdk.internal.model.ITPTags;
import eu.dalbetix.stub.server.StubServer;
import eu.dalbetix.stub.server.StubState;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that run the real App against the stand-in server, started in-process on the
 * port that the app's config names, with a freshly seeded state for each test
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    public static final int PORT = 8765;

    protected StubServer mServer;
    protected App mApp;

    @Before
    public void startServer() throws Exception {
        // The app, the SDK and the support library (LocalBroadcastManager with the receivers of
        // earlier tests' screens, SnackbarManager with their snackbars) keep these in statics,
        // while Robolectric gives each test a new App
        clearStatic(ITPOauth.class, "sInstance");
        clearStatic(ITPTags.class, "sTags");
        clearStatic(LocalBroadcastManager.class, "mInstance");
        clearStatic(Class.forName("android.support.design.widget.SnackbarManager"), "snackbarManager");
        setStatic(WeatherAPI.class, "lastRequestTime", 0L);
        mApp = (App) RuntimeEnvironment.getApplication();
        mServer = StubServer.start(PORT);
    }

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop();
            mServer = null;
        }
    }

    /**
     * The server's state, to check what the app sent
     */
    protected StubState state() {
        return mServer.getState();
    }

    /**
     * Sign in as the login screen does, so that the API calls carry the user's token
     */
    protected void signIn(String username, String password) {
        final boolean[] done = new boolean[1];
        ITPOauth.getInstance(mApp).requestToken(username, password, new Oauth.Callback() {
            @Override
            public void onSuccess(Oauth.Info info) {
                done[0] = true;
            }

            @Override
            public void onFailure(int httpCode, String message) {
                throw new AssertionError("Sign-in failed: " + httpCode + " " + message);
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    /**
     * Run the next intent service of this class that the app started, as the system would
     */
    protected <T extends IntentService> void runService(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(mApp).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        Robolectric.buildIntentService(type, intent).create().handleIntent();
    }

    /**
     * Run the main looper until the condition holds: OkHttp answers on its own threads and
     * Retrofit posts the callbacks to the main looper. The looper's clock moves on with the
     * waiting, so that delayed tasks, animations and layout passes run as on a device.
     */
    public static void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("Condition not met within 10 s");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        setStatic(type, name, null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
