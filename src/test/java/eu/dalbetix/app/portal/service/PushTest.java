/*
 * Tests push registration and push messages in the app under Robolectric, checking both the app's
 * stored token and the stub server's account state. The registration tests sign in or stop the
 * server, build MainActivity and then run the registration intent service by hand. They wait on
 * the stub state or on the completion broadcast before asserting. Messages are fed in by deliver,
 * which goes through the real receive broadcast and the listener service. notification then looks
 * up what was posted, using the hash of the category's string as the notification id.
 */
package eu.dalbetix.app.portal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.NotificationHelper;
import eu.dalbetix.app.portal.ui.activity.MainActivity;
import eu.dalbetix.app.portal.ui.fragment.MainFragmentHandset;
import eu.dalbetix.sdk.internal.util.ITPGcmHelper;
import eu.dalbetix.sdk.internal.util.ITPGcmRegistrationIntentService;
import eu.dalbetix.sdk.model.ITSubscription;
import eu.dalbetix.stub.server.StubState;
import eu.dalbetix.testing.ServerTestCase;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends ServerTestCase {

    // J6: the resume registers the device's token and, on the first launch after a login,
    // subscribes it to the push of every category
    @Test
    public void resumeRegistersTheDeviceAndSubscribesEveryCategory() {
        signIn("alice", "alice-pass");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The registration service is run explicitly so that the token is sent to the stub server
        // and the subscriptions follow from it.
        runService(ITPGcmRegistrationIntentService.class);
        final StubState.Account alice = state().account("alice");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends at four subscription entries on the account; the loop below then
                // checks that each category other than UNKNOWN holds one for this device.
                return alice.push.size() == 4;
            }
        });
        String deviceId = InstanceID.getInstance(mApp).getId();
        // The token the app kept locally must be the one the server recorded under this device's
        // instance ID.
        assertEquals(ITPGcmHelper.getGcmToken(mApp), alice.devices.get(deviceId).token);
        for (ITSubscription.Category category : ITSubscription.Category.values()) {
            if (category != ITSubscription.Category.UNKNOWN) {
                assertEquals(deviceId, alice.push.get(category.name()).get(0).deviceId);
            }
        }
        // After the subscriptions are made the launch flag reads false, so a later launch does not
        // subscribe again.
        assertFalse(NotificationHelper.subscribeOnLaunch(mApp));
    }

    // J6: a registration the server refuses, or a token the push service refuses (no sender ID),
    // keeps no token, so the next resume tries again, and subscribes nothing; both are told
    @Test
    public void failedRegistrationKeepsNoToken() {
        // With the stub server stopped, the registration call cannot succeed.
        mServer.stop();
        // Arrays let the anonymous receiver write into them: slot 0 is the reported outcome and
        // slot 1 is whether the broadcast came at all.
        final boolean[] success = {true, false};
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra defaults to true, so the assertFalse checks below pass only when the
                // service explicitly reports a failure.
                success[0] = intent.getBooleanExtra(ITPGcmHelper.REGISTRATION_SUCCESS, true);
                success[1] = true;
            }
        }, new IntentFilter(ITPGcmHelper.REGISTRATION_COMPLETE));
        Robolectric.buildActivity(MainActivity.class).setup();
        runService(ITPGcmRegistrationIntentService.class);
        Callable<Boolean> told = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return success[1];
            }
        };
        waitUntil(told);
        assertFalse(success[0]);
        // An empty string is what the helper returns when no token is kept, so the next resume
        // registers again.
        assertEquals("", ITPGcmHelper.getGcmToken(mApp));
        // The launch flag stays set, so the subscriptions are still pending for a later launch.
        assertTrue(NotificationHelper.subscribeOnLaunch(mApp));

        // Clearing the flag makes the second wait depend on a new broadcast rather than on the
        // first one.
        success[1] = false;
        // A blank sender ID is the second failing case; the server is still stopped from above.
        mApp.getConfig().putString("gcm_sender_id", "");
        Robolectric.buildActivity(MainActivity.class).setup();
        runService(ITPGcmRegistrationIntentService.class);
        waitUntil(told);
        assertFalse(success[0]);
    }

    // J7: a token refresh drops the stored token and registers the new one
    @Test
    public void tokenRefreshRegistersTheNewToken() {
        signIn("alice", "alice-pass");
        // The old token is stored locally, and the value the next registration is expected to
        // obtain is put in InstanceID's preferences.
        ITPGcmHelper.saveGcmToken(mApp, "old-token");
        mApp.getSharedPreferences("InstanceID.prefs", Context.MODE_PRIVATE).edit().putString("token", "new-token").apply();
        // Starting the refresh listener service once must drop the stored token, as the next
        // assertion checks.
        Robolectric.buildService(InstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals("", ITPGcmHelper.getGcmToken(mApp));
        runService(ITPGcmRegistrationIntentService.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The token is no longer empty once the registration service has stored the new
                // one.
                return !ITPGcmHelper.getGcmToken(mApp).isEmpty();
            }
        });
        assertEquals("new-token", ITPGcmHelper.getGcmToken(mApp));
        // The server holds the new token under this device's instance ID too.
        assertEquals("new-token", state().account("alice").devices.get(InstanceID.getInstance(mApp).getId()).token);
    }

    // J30: a reply to an ad arrives as a push message: stored as unread, notified, and the tap
    // opens the ads tab and marks it read
    @Test
    public void pushMessageIsNotifiedAndItsTapOpensTheAdsTab() {
        // The custom payload nests the message under "a"; its type classified_ad_reply makes this
        // a CLASSIFIED_AD_REPLY notification carrying the ad id and the replier's name.
        deliver("Portal", "New reply", "{\"a\":{\"type\":\"classified_ad_reply\",\"classifiedId\":\"ad-2\","
                + "\"responseUserId\":\"emma\",\"responseUserName\":\"Emma\"}}");
        ITSubscription.Category replies = ITSubscription.Category.CLASSIFIED_AD_REPLY;
        Notification notification = notification(replies);
        assertEquals("Reply to your ad", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Emma replied to your ad", notification.extras.getString(Notification.EXTRA_TEXT));
        // The ad id is kept in the unread list of the reply category until the tap is handled.
        assertEquals(Collections.singletonList("ad-2"), NotificationHelper.loadUnreadNotifications(mApp, replies).getIds());

        // The sign-in comes after delivery, so the message is posted without a session; the
        // session is only needed for the tap to reach the main screen.
        signIn("alice", "alice-pass");
        // The saved intent is the one the notification's pending intent would start when tapped.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        MainFragmentHandset tabs = (MainFragmentHandset) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_handset);
        // Position 1 of the handset tabs is the ads tab.
        assertEquals(1, tabs.getSelectedTabPosition());
        // Handling the tapped intent empties the unread list of that category.
        assertTrue(NotificationHelper.loadUnreadNotifications(mApp, replies).getIds().isEmpty());
    }

    // J30: an unknown type or a broken payload is shown with its own title and alert; the same
    // message twice notifies once
    @Test
    public void unknownOrBrokenPayloadShowsTitleAndAlert() {
        // An unrecognised type ("poll") still posts, under UNKNOWN, with the alert as its text.
        deliver("Portal", "Hello", "{\"a\":{\"type\":\"poll\"}}");
        assertEquals("Hello", notification(ITSubscription.Category.UNKNOWN).extras.getString(Notification.EXTRA_TEXT));
        // The payload is cut off, so it cannot be parsed; the title and alert are shown as sent.
        deliver("Portal", "Broken", "{\"a\":");
        Notification plain = notification(ITSubscription.Category.UNKNOWN);
        assertEquals("Portal", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Broken", plain.extras.getString(Notification.EXTRA_TEXT));

        String news = "{\"a\":{\"type\":\"news\",\"newsId\":\"news-2\",\"title\":\"Works\"}}";
        deliver("Portal", "News", news);
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling everything first means any notification counted below could only come from
        // the repeated delivery, which must post nothing.
        manager.cancelAll();
        deliver("Portal", "News", news);
        assertEquals(0, shadowOf(manager).size());
    }

    /**
     * Deliver a push message as the push service does: a broadcast that GcmReceiver hands to the
     * app's listener service
     */
    private void deliver(String title, String alert, String custom) {
        // The broadcast carries the sender, title, alert and custom payload as extras.
        mApp.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "123456789012").putExtra("title", title).putExtra("alert", alert).putExtra("custom", custom));
        // Draining the main looper delivers the broadcast, so the receiver has started the
        // listener service before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(mApp).getNextStartedService();
        // The service is created and given one start command on the test thread, so it has
        // finished posting when deliver returns.
        Robolectric.buildService(GcmListenerService.class, started).create().startCommand(0, 1);
    }

    private Notification notification(ITSubscription.Category category) {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are read back by the id the app posts them under: the hashCode of the
        // category's toString.
        return shadowOf(manager).getNotification(category.toString().hashCode());
    }
}
