package eu.dalbetix.testing;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.ui.activity.MainActivity;
import eu.dalbetix.app.portal.util.WeatherAPI;
import eu.dalbetix.sdk.auth.internal.Oauth;
import eu.dalbetix.sdk.internal.auth.ITPOauth;
import eu.dalbetix.sdk.internal.model.ITPTags;
import eu.dalbetix.sdk.model.ITSubscription;
import eu.dalbetix.stub.server.StubServer;
import eu.dalbetix.stub.server.StubState;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Base of the tests that run the real App against the stand-in server, started in-process on the
 * port that the app's config names, with a freshly seeded state for each test
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    public static final int PORT = 8765;

    /**
     * How long a wait for the app may last: slow machines run the app slowly
     */
    private static final long TIMEOUT_MS = 20000;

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
        setStatic(WeatherAPI.class, "sLastRequestTime", 0L);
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
     * Wait for the activity that the given one starts, and take its intent
     */
    protected static Intent nextStarted(final Activity activity) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The intent of a tapped notification of the category for the item with the id
     */
    protected Intent notification(Class<?> activity, ITSubscription.Category category, String id) {
        return new Intent(mApp, activity)
                .putExtra("type", category.toString())
                .putStringArrayListExtra("notification_ids", new ArrayList<>(Arrays.asList(id)));
    }

    /**
     * Press a drawer item of the main screen, and take the intent of the activity it starts
     */
    protected static Intent openFromDrawer(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.main_drawer)).getMenu().performIdentifierAction(itemId, 0);
        return nextStarted(main);
    }

    /**
     * Give the app the location permission and put the device at this place
     */
    protected void placeDeviceAt(double latitude, double longitude) {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /**
     * Tap the view at this point, as a finger does
     */
    protected static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Tap a list's item in its middle, through the list, whose item listeners watch its touches
     */
    protected static void tapItem(View item) {
        tap((View) item.getParent(), item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
    }

    /**
     * Pull to refresh: the swipe ends in the spinner's animation, whose end (which Robolectric
     * does not draw) tells the layout's listener
     */
    protected static void pullToRefresh(View layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Run the main looper one task at a time, its clock moving on (without running anything) only
     * when it has nothing to do, until the activity shows the text (a view's, a snackbar's...): a
     * snackbar is seen before a later one replaces it
     */
    protected static void waitForText(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        try {
            long deadline = System.currentTimeMillis() + TIMEOUT_MS;
            while (System.currentTimeMillis() < deadline && !shows(root, text)) {
                if (shadowOf(Looper.getMainLooper()).isIdle()) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                    Thread.sleep(5);
                } else {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertTrue("Not shown: " + text, shows(root, text));
    }

    /**
     * Whether the view or one of its children shows the text
     */
    protected static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Run the main looper until the condition holds: OkHttp answers on its own threads and
     * Retrofit posts the callbacks to the main looper. The looper's clock moves on with the
     * waiting, so that delayed tasks, animations and layout passes run as on a device.
     */
    public static void waitUntil(Callable<Boolean> condition) {
        try {
            long deadline = System.currentTimeMillis() + TIMEOUT_MS;
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("Condition not met within " + TIMEOUT_MS / 1000 + " s");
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
