/*
 * Drives the main screen and the notification center and profile screens against a local server.
 * It covers the update check, the tablet weather card, channel subscriptions per category and
 * editing the profile. Each test builds its activities with Robolectric, idles the main looper so
 * posted work runs, and polls with waitUntil for asynchronous server replies. Server state is read
 * and changed through state() and mServer; tests that stop the server start a new one on PORT and
 * sign in again before they continue. The helpers at the end open drawer entries, answer a
 * category's channel dialog, fill the profile form and read texts and errors from views.
 */
package eu.dalbetix.app.portal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.service.UpdateCheckerService;
import eu.dalbetix.app.portal.util.WeatherAPI;
import eu.dalbetix.sdk.internal.ui.activity.ITPNotificationCenterActivity;
import eu.dalbetix.sdk.internal.ui.activity.ITPUserProfileActivity;
import eu.dalbetix.sdk.model.ITUser;
import eu.dalbetix.stub.server.StubServer;
import eu.dalbetix.stub.server.StubState;
import eu.dalbetix.testing.ServerTestCase;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenFeaturesTest extends ServerTestCase {

    // J8: the update check of the start shows the update dialog only for a version above the installed 16
    @Test
    public void updateDialogOnlyForANewerVersion() {
        // At the default server version, no dialog fragment may be added after the check has run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runService(UpdateCheckerService.class);
        // Idling the main looper delivers the service's result to the activity before the fragment
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getFragmentManager().findFragmentByTag("ITPUpdateDialogFragment"));

        // 17 is above the installed version, so the next fresh screen must get the dialog.
        mServer.setVersionCode(17);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runService(UpdateCheckerService.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getFragmentManager().findFragmentByTag("ITPUpdateDialogFragment"));

        // the answer comes while the screen is stopped: the dialog shows when it starts again
        ActivityController<MainActivity> stopped = Robolectric.buildActivity(MainActivity.class).setup();
        // Saving the instance state leaves the screen where fragment transactions are not to be
        // committed, so the dialog has to wait until the screen restarts.
        stopped.pause().stop().saveInstanceState(new Bundle());
        runService(UpdateCheckerService.class);
        shadowOf(Looper.getMainLooper()).idle();
        stopped.restart().resume();
        // Checking isShowing, not just that the fragment is present, proves the dialog was
        // actually shown after the restart.
        assertTrue(((DialogFragment) stopped.get().getFragmentManager().findFragmentByTag("ITPUpdateDialogFragment"))
                .getDialog().isShowing());
    }

    // J28: with the permission and a location, the tablet's weather card shows the stand-in's weather there
    @Test
    @Config(qualifiers = "sw600dp")
    public void weatherCardShowsTheWeatherOfThePlace() throws Exception {
        // The location is set before the screen is built, and the same coordinates appear in the
        // request below, so both read the same weather.
        placeDeviceAt(45.76, 4.84);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView place = (TextView) main.findViewById(R.id.weather_text_location);
        // The location text filling in marks the card as loaded; the other fields are read only
        // after this.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return place.getText().length() > 0;
            }
        });
        // The expected values come from a direct request to the local server with the card's
        // coordinates, language and key, so nothing but the place name is hard-coded.
        JsonObject weather = new JsonParser().parse(new InputStreamReader(new URL("http://localhost:" + PORT
                + "/data/2.5/weather?lat=45.76&lon=4.84&lang=en&appid=local-weather-key").openStream())).getAsJsonObject();
        JsonObject condition = weather.getAsJsonArray("weather").get(0).getAsJsonObject();
        // The icon code picks a string resource named weather_ plus the code; getIdentifier
        // returns 0 for an unknown name, and getString then throws, failing the test.
        int icon = main.getResources().getIdentifier("weather_" + condition.get("icon").getAsString(), "string", main.getPackageName());
        // Expected and shown texts are each joined with single spaces in the order place,
        // description, icon, temperature. The temperature is rounded with Math.round, so 12.6
        // degrees shows as 13 through weather_temp.
        assertEquals("Lyon " + condition.get("description").getAsString() + " " + main.getString(icon) + " "
                        + main.getString(R.string.weather_temp, Math.round(weather.getAsJsonObject("main").get("temp").getAsDouble())),
                place.getText() + " " + text(main, R.id.weather_text_description) + " " + text(main, R.id.weather_text_icon)
                        + " " + text(main, R.id.weather_text_temperature));
        // assertSame requires the icon view to use the very typeface object WeatherAPI hands out,
        // not just an equal one.
        assertSame(WeatherAPI.getTypeface(main), ((TextView) main.findViewById(R.id.weather_text_icon)).getTypeface());
    }

    // J28: when the user refuses the location permission, the card says the location is unknown
    @Test
    @Config(qualifiers = "sw600dp")
    public void weatherCardWithoutPermissionShowsNoLocation() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the screen issue its location permission request, so the request can be read
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request is answered directly with a denial, as the system would do after the user
        // refuses.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.weather_no_location), text(main, R.id.weather_text_empty));
    }

    // J29: the notification center shows each category's channels as the server holds them; a
    // change made in a category's dialog is sent to the server, also when the dialog, restored by
    // a rotation, is answered before the user is loaded again
    @Test
    public void notificationCenterShowsAndChangesSubscriptions() throws Exception {
        final StubState.Account alice = state().account("alice");
        // The list is wrapped in an ArrayList so the server can empty it in place when e-mail is
        // turned off, which the wait below checks.
        alice.emails.put("NEWS", new ArrayList<>(Collections.singletonList(alice.user.email)));
        signIn("alice", "alice-pass");
        ActivityController<ITPNotificationCenterActivity> controller = openCenter();
        ITPNotificationCenterActivity center = controller.get();
        RecyclerView list = (RecyclerView) center.findViewById(R.id.recycler);
        // Row 0 is the news category with its e-mail channel on; row 1 starts with no channel.
        assertEquals("News", text(list.getChildAt(0), R.id.text_subscription));
        assertEquals("Email", text(list.getChildAt(0), R.id.text_types));
        assertEquals("None", text(list.getChildAt(1), R.id.text_types));

        // Ticking positions 0 and 1 toggles both. E-mail, which was on, goes off and push goes on,
        // leaving the server with an empty e-mail list and a push entry.
        choose(list, 0, 0, 1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alice.emails.get("NEWS").isEmpty() && alice.push.containsKey("NEWS");
            }
        });
        assertEquals("Push", text(list.getChildAt(0), R.id.text_types));

        // The second row's dialog is opened, then the server stops and the activity is recreated
        // as a rotation would, so the restored dialog exists before the user is loaded again.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mServer.stop();
        controller.recreate();
        // A new server starts on the same port, and the account is signed in again before the
        // restored dialog is answered.
        mServer = StubServer.start(PORT);
        signIn("alice", "alice-pass");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The account is read again from the restarted server's state instead of reusing the
        // reference taken earlier.
        final StubState.Account again = state().account("alice");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.emails.size() == 1;
            }
        });
        // Exactly one category holds an e-mail list, and it lists the user's address, so the
        // restored dialog's choice reached the server.
        assertEquals(Collections.singletonList(again.user.email), again.emails.values().iterator().next());
    }

    // J29: e-mail on for a user without an e-mail warns and sends nothing
    @Test
    public void emailOnWithoutAnEmailWarns() {
        final StubState.Account bob = state().account("bob");
        signIn("bob", "bob-pass");
        RecyclerView list = (RecyclerView) openCenter().get().findViewById(R.id.recycler);
        // Both channels are ticked; the server must end with push for news but no e-mail entry,
        // and the warning must be in the latest dialog.
        choose(list, 0, 0, 1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bob.push.containsKey("NEWS");
            }
        });
        assertFalse(bob.emails.containsKey("NEWS"));
        assertEquals(mApp.getString(R.string.user_profile_warning_email),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    // J32: my profile loads the user; a save with no server fails and can be tried again; a save
    // stores the edited names and numbers on the server and closes
    @Test
    public void profileSavesTheEditedUser() throws Exception {
        signIn("alice", "alice-pass");
        final ITPUserProfileActivity profile = openProfile();
        assertEquals("Durand", text(profile, R.id.itp_user_profile_edit_lastname));
        type(profile, "Alicia", "Durand-Roy", "+33 4 72 00 00 99", "");
        // With the server stopped the save fails. The done item becoming visible again shows the
        // form is back for a retry, and the toolbar progress must then be hidden.
        mServer.stop();
        shadowOf(profile).clickMenuItem(R.id.itp_menu_action_done);
        final Toolbar toolbar = (Toolbar) profile.findViewById(R.id.toolbar);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toolbar.getMenu().findItem(R.id.itp_menu_action_done).isVisible();
            }
        });
        assertFalse(profile.findViewById(R.id.progress_toolbar).isShown());
        // Signing in again on the new server lets the second save go through, after which the
        // screen finishes.
        mServer = StubServer.start(PORT);
        signIn("alice", "alice-pass");
        shadowOf(profile).clickMenuItem(R.id.itp_menu_action_done);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profile.isFinishing();
            }
        });
        ITUser user = state().account("alice").user;
        // The empty mobile leaves a trailing space in the joined string.
        assertEquals("Alicia Durand-Roy +33 4 72 00 00 99 ", user.firstName + " " + user.lastName + " " + user.phone + " " + user.mobile);
        // The e-mail is not edited in the form and must stay as stored.
        assertEquals("alice.durand@mail.example", user.email);
    }

    // J32: an empty first or last name and an invalid phone show their errors and send nothing
    @Test
    public void profileRefusesMissingNamesAndBadPhone() {
        signIn("alice", "alice-pass");
        ITPUserProfileActivity profile = openProfile();
        // A single space as the first name must count as missing, as must the empty last name; the
        // mobile is well formed and must get no error.
        type(profile, " ", "", "call me", "+33 6 12 34 56 78");
        shadowOf(profile).clickMenuItem(R.id.itp_menu_action_done);
        assertEquals(mApp.getString(R.string.user_firstname_required), error(profile, R.id.itp_user_profile_input_firstname));
        assertEquals(mApp.getString(R.string.user_lastname_required), error(profile, R.id.itp_user_profile_input_lastname));
        assertEquals(mApp.getString(R.string.user_phone_invalid), error(profile, R.id.itp_user_profile_input_phone));
        assertNull(((TextInputLayout) profile.findViewById(R.id.itp_user_profile_input_mobile)).getError());
        // Nothing may be sent: the screen stays open and the server keeps the original first name.
        assertFalse(profile.isFinishing());
        assertEquals("Alice", state().account("alice").user.firstName);
    }

    /**
     * Open a drawer item of the main screen, return the intent it started
     */
    private Intent openFromDrawer(int itemId) {
        // Each call builds a fresh main screen and passes it to the two-argument openFromDrawer.
        return openFromDrawer(Robolectric.buildActivity(MainActivity.class).setup().get(), itemId);
    }

    /**
     * Opens the notification center from the drawer's intent and waits until its list shows four
     * rows, one per category. It returns the controller so a test can recreate the activity.
     */
    private ActivityController<ITPNotificationCenterActivity> openCenter() {
        ActivityController<ITPNotificationCenterActivity> center = Robolectric.buildActivity(ITPNotificationCenterActivity.class,
                openFromDrawer(R.id.menu_drawer_notifications)).setup();
        final RecyclerView list = (RecyclerView) center.get().findViewById(R.id.recycler);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 4;
            }
        });
        return center;
    }

    /**
     * Open a row's dialog, tick the channels at these positions (0 e-mail, 1 push), press OK
     */
    private static void choose(RecyclerView list, int row, int... positions) {
        // Clicking the row opens its dialog; idling lets the dialog show, so it is the latest one.
        list.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int position : positions) {
            // Each click toggles a channel, so a channel already on is turned off; the position
            // doubles as the item id.
            items.performItemClick(items.getChildAt(position), position, position);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after OK runs the dialog's callbacks before the caller checks the rows or the
        // server.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the first name field shows the stored first name, which marks the user as loaded
     * into the form.
     */
    private ITPUserProfileActivity openProfile() {
        final ITPUserProfileActivity profile = Robolectric.buildActivity(ITPUserProfileActivity.class,
                openFromDrawer(R.id.menu_drawer_profile)).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(profile, R.id.itp_user_profile_edit_firstname).equals("Alice");
            }
        });
        return profile;
    }

    /**
     * Sets the four form fields in the order first name, last name, phone, mobile.
     */
    private static void type(ITPUserProfileActivity profile, String first, String last, String phone, String mobile) {
        ((TextView) profile.findViewById(R.id.itp_user_profile_edit_firstname)).setText(first);
        ((TextView) profile.findViewById(R.id.itp_user_profile_edit_lastname)).setText(last);
        ((TextView) profile.findViewById(R.id.itp_user_profile_edit_phone)).setText(phone);
        ((TextView) profile.findViewById(R.id.itp_user_profile_edit_mobile)).setText(mobile);
    }

    private static String error(ITPUserProfileActivity profile, int id) {
        // String.valueOf turns a missing error into the text "null", so a field without an error
        // fails the comparison instead of throwing.
        return String.valueOf(((TextInputLayout) profile.findViewById(id)).getError());
    }

    private static String text(android.app.Activity activity, int id) {
        // Searching from the window's decor view finds the view wherever it sits in the layout.
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Reads from any view subtree, such as a list row or a dialog's decor view.
     */
    private static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
