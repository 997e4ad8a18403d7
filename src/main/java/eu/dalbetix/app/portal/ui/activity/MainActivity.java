/*
 * Runs the main screen with a navigation drawer, handles intents that open it from a notification,
 * keeps push subscriptions in step with login, and starts an update check. onCreate injects the
 * notification API, builds the drawer and creates a registration receiver, which is registered
 * only between onResume and onPause. It then passes the launch intent through onNewIntent and
 * registers an update receiver that stays registered until onDestroy. Drawer items open other
 * screens or log out, which unsubscribes from each category, sets subscribe-on-launch again and,
 * after a short delay, clears the session and returns to the auth screen.
 */
package eu.dalbetix.app.portal.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.iid.InstanceID;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.NotificationHelper;
import eu.dalbetix.app.portal.service.UpdateCheckerService;
import eu.dalbetix.app.portal.util.di.Injector;
import eu.dalbetix.sdk.api.ITNotificationApi;
import eu.dalbetix.sdk.auth.ITAuthClient;
import eu.dalbetix.sdk.internal.ui.activity.ITPNotificationCenterActivity;
import eu.dalbetix.sdk.internal.ui.activity.ITPUserProfileActivity;
import eu.dalbetix.sdk.internal.ui.dialog.ITPUpdateDialogFragment;
import eu.dalbetix.sdk.internal.ui.widget.ITPNavigationDrawer;
import eu.dalbetix.sdk.internal.util.ITPGcmHelper;
import eu.dalbetix.sdk.model.ITSubscription;

import javax.inject.Inject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept as a field because configuration changes must be passed on to it.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Created in onCreate, but only listens while the screen is resumed.
     */
    private BroadcastReceiver mGcmRegistrationBroadcastReceiver;
    @Inject
    ITNotificationApi mNotificationApi;
    private BroadcastReceiver mUpdateAppReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before any callback uses mNotificationApi: the registration receiver and the
        // drawer's logout both use it.
        Injector.inject(this);

        // setStatusBarColor only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_translucent));
        }

        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Setup drawer
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.main_layout_drawer);
        NavigationView drawerView = (NavigationView) findViewById(R.id.main_drawer);
        
        View headerView = drawerView.inflateHeaderView(R.layout.itp_drawer_header);
        ITPNavigationDrawer.showUserInfo(headerView);
        drawerView.setNavigationItemSelectedListener(this);

        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.action_open_drawer_menu, R.string.action_close_drawer_menu);
        drawerLayout.setDrawerListener(mDrawerToggle);
        // Makes the toolbar icon match the drawer's current open or closed state.
        mDrawerToggle.syncState();

        // Subscribe to notifications if needed
        mGcmRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Defaults to false, so a broadcast without this extra subscribes to nothing.
                boolean sentToken = intent.getBooleanExtra(ITPGcmHelper.REGISTRATION_SUCCESS, false);
                // Subscribes only if the token was sent and the subscribe-on-launch flag is set.
                // The flag is cleared below, so later registrations on each resume do not
                // subscribe again until logout sets it.
                if (sentToken && NotificationHelper.subscribeOnLaunch(context)) {
                    String instanceId = InstanceID.getInstance(context).getId();
                    String token = ITPGcmHelper.getGcmToken(context);
                    for (ITSubscription.Category type : ITSubscription.Category.values()) {
                        if (type != ITSubscription.Category.UNKNOWN) {
                            // The callback is null, so the result of each subscription request is
                            // not handled here.
                            mNotificationApi.subscribeToGcmPushNotifications(type, instanceId, token, null);
                        }
                    }
                    // Cleared right after the requests are issued, without waiting for their
                    // results.
                    NotificationHelper.setSubscribeOnLaunch(context, false);
                }
            }

        };
        // The launch intent goes through the same handling as intents delivered later, so opening
        // the app from a notification is processed in both cases.
        onNewIntent(getIntent());

        // Check for updates
        checkAppVersion();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in checkAppVersion, which covers the whole lifetime of the
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateAppReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String typeName = intent.getStringExtra(NotificationHelper.EXTRA_NOTIFICATION_TYPE);
        ITSubscription.Category type = ITSubscription.Category.fromString(typeName);
        NotificationHelper.deleteUnreadNotifications(this, type);

        // Tablets skip this, so no tab preference is written on them.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // Handset device - select the proper tab
            int selectedTab = -1;
            switch (type) {
                case CLASSIFIED_AD:
                case CLASSIFIED_AD_EXPIRY:
                case CLASSIFIED_AD_REPLY:
                    // Classified-ad categories select tab 1 and news selects tab 0. Any other
                    // category leaves -1, and nothing is written, so the tab stored earlier stays.
                    selectedTab = 1;
                    break;
                case NEWS:
                    selectedTab = 0;
                    break;
                default:
                    break;
            }
            if (selectedTab >= 0) {
                SharedPreferences prefs = getSharedPreferences(App.PREF_FILE_NAME, Context.MODE_PRIVATE);
                // apply() saves in the background without blocking the main thread.
                prefs.edit().putInt("PREF_SELECT_TAB", selectedTab).apply();
            }
        }

        // Only intents that carry a notification type are tracked, with the raw type name as the
        // event label.
        if (!TextUtils.isEmpty(typeName)) {
            // Track the notification click
            Tracker tracker = ((App) getApplication()).getDefaultTracker();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_notifications))
                    .setAction(getString(R.string.ga_action_notifications_click))
                    .setLabel(typeName)
                    .build());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered before registration is started on the next line, so the completion broadcast
        // is not missed. Unregistered in onPause, so broadcasts sent while paused are not
        // received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mGcmRegistrationBroadcastReceiver, new IntentFilter(ITPGcmHelper.REGISTRATION_COMPLETE));
        // The sender id comes from the app config, with an empty string when it is missing.
        ITPGcmHelper.register(this, ((App) getApplication()).getConfig().getString("gcm_sender_id", ""));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGcmRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the drawer toggle update itself for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Stays true for every listed item; only unknown ids return false.
        boolean handled = true;
        switch (menuItem.getItemId()) {
        case R.id.menu_drawer_profile:
            // Profile
            startActivity(new Intent(this, ITPUserProfileActivity.class));
            break;
        case R.id.menu_drawer_contacts:
            // Directory
            startActivity(new Intent(this, ContactsActivity.class));
            break;
        case R.id.menu_drawer_notifications:
            // Notification center
            Intent intent = new Intent(this, ITPNotificationCenterActivity.class);
            // The notification center opens limited to these four categories.
            ITSubscription.Category[] categories = new ITSubscription.Category[]{ITSubscription.Category.NEWS, ITSubscription.Category.CLASSIFIED_AD, ITSubscription.Category.CLASSIFIED_AD_EXPIRY, ITSubscription.Category.CLASSIFIED_AD_REPLY};
            intent.putExtra(ITPNotificationCenterActivity.EXTRA_CATEGORIES, categories);
            startActivity(intent);
            break;
        case R.id.menu_drawer_logout:
            // Logout
            String instanceId = InstanceID.getInstance(this).getId();
            // For each category except UNKNOWN, this clears shown and unread notifications and
            // unsubscribes the device, again with no callback.
            for (ITSubscription.Category category : ITSubscription.Category.values()) {
                if (category != ITSubscription.Category.UNKNOWN) {
                    NotificationHelper.cancelNotifications(this, category);
                    NotificationHelper.deleteUnreadNotifications(this, category);
                    mNotificationApi.unsubscribeFromGcmPushNotifications(category, instanceId, null);
                }
            }
            // Set again so the next login's token registration subscribes afresh.
            NotificationHelper.setSubscribeOnLaunch(this, true);
            // Log out after a short delay
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ITAuthClient.logout(MainActivity.this);
                    startActivity(new Intent(MainActivity.this, AuthActivity.class));
                    // Finishing removes the main screen, so Back from the auth screen does not
                    // return to it.
                    finish();
                }

            }, 500);
            break;
        default:
            handled = false;
        }
        return handled;
    }

    /**
     * Register a receiver that shows the update dialog and start the update check.
     */
    private void checkAppVersion() {
        // Register a local broadcast receiver to show a dialog as soon as an update is available
        mUpdateAppReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ITPUpdateDialogFragment dialog = new ITPUpdateDialogFragment();
                // The answer can come while the screen is stopped, after its state was saved: the
                // dialog is then added anyway and shows when the screen starts again.
                getFragmentManager().beginTransaction().add(dialog, ITPUpdateDialogFragment.class.getSimpleName()).commitAllowingStateLoss();
            }

        };
        // The receiver must be registered before the service starts, so an ACTION_UPDATE_AVAILABLE
        // broadcast sent right away is still received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateAppReceiver, new IntentFilter(UpdateCheckerService.ACTION_UPDATE_AVAILABLE));

        // Start the service that will do the update check
        Intent service = new Intent(this, UpdateCheckerService.class);
        startService(service);
    }

}
