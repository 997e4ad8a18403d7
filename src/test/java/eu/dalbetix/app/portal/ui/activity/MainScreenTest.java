package eu.dalbetix.app.portal.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.AdReplyNotification;
import eu.dalbetix.app.portal.model.NewsNotification;
import eu.dalbetix.app.portal.model.NotificationHelper;
import eu.dalbetix.app.portal.ui.fragment.MainFragmentHandset;
import eu.dalbetix.sdk.internal.ui.activity.ITPNotificationCenterActivity;
import eu.dalbetix.sdk.internal.ui.activity.ITPUserProfileActivity;
import eu.dalbetix.sdk.model.ITSubscription;
import eu.dalbetix.testing.ServerTestCase;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The main screen on a phone and a tablet, and the screens that a tapped notification opens
 */
public class MainScreenTest extends ServerTestCase {

    private static final ITSubscription.Category NEWS = ITSubscription.Category.NEWS;
    private static final ITSubscription.Category REPLY = ITSubscription.Category.CLASSIFIED_AD_REPLY;

    private static void waitForChartData(final View chart) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((BarChart) chart).getData() != null;
            }
        });
    }

    private void selectTab(int position) {
        mApp.getSharedPreferences(App.PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putInt("PREF_SELECT_TAB", position).commit();
    }

    // J5: on a phone, the tabs News, Ads and Energy show the server's data, the start tab is the
    // one PREF_SELECT_TAB names; the drawer shows the user and opens the profile, the contacts and
    // the notification center with the four categories
    @Test
    public void phoneShowsTheTabsAndTheDrawer() {
        signIn("alice", "alice-pass");
        selectTab(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragmentHandset tabs = (MainFragmentHandset) main.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_handset);

        assertEquals(1, tabs.getSelectedTabPosition());
        waitForText(main, state().ad("ad-2").ad.text);
        TabLayout tabLayout = (TabLayout) main.findViewById(R.id.main_tabs);
        assertEquals("News", tabLayout.getTabAt(0).getText());
        assertEquals("Energy", tabLayout.getTabAt(2).getText());
        tabLayout.getTabAt(0).select();
        waitForText(main, state().news.get(2).title);
        tabLayout.getTabAt(2).select();
        waitForChartData(main.findViewById(R.id.dashboard_energy_bar_chart));

        ((DrawerLayout) main.findViewById(R.id.main_layout_drawer)).openDrawer(GravityCompat.START, false);
        waitForText(main, "Alice Durand");
        waitForText(main, "alice");
        assertEquals(ITPUserProfileActivity.class.getName(), openFromDrawer(main, R.id.menu_drawer_profile).getComponent().getClassName());
        assertEquals(ContactsActivity.class.getName(), openFromDrawer(main, R.id.menu_drawer_contacts).getComponent().getClassName());
        Intent center = openFromDrawer(main, R.id.menu_drawer_notifications);
        assertEquals(ITPNotificationCenterActivity.class.getName(), center.getComponent().getClassName());
        assertArrayEquals(new ITSubscription.Category[]{NEWS, ITSubscription.Category.CLASSIFIED_AD,
                ITSubscription.Category.CLASSIFIED_AD_EXPIRY, REPLY}, center.getParcelableArrayExtra("EXTRA_CATEGORIES"));
    }

    // J5: on a tablet, the dashboard shows the cards Energy, News, Ads and Contacts (the weather
    // card's: MainScreenFeaturesTest)
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsTheDashboardCards() {
        signIn("alice", "alice-pass");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNull(main.findViewById(R.id.main_fragment_handset));
        waitForChartData(main.findViewById(R.id.dashboard_energy_bar_chart));
        waitForText(main, state().news.get(1).title);
        waitForText(main, state().ad("ad-4").ad.text);
        View contacts = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_contacts).getView();
        assertTrue(shows(contacts, main.getString(R.string.contacts_title)));
    }

    // J31: a notification's intent clears the stored unread notifications of its category and, on
    // a phone, selects the Ads tab for an ad category and the News tab for news; a launch without
    // "type" changes nothing
    @Test
    public void notificationIntentClearsItsCategoryAndSelectsTheTab() throws Exception {
        signIn("alice", "alice-pass");
        NotificationHelper.saveUnreadNotification(mApp, NEWS, new NewsNotification(new JSONObject().put("newsId", "news-1")));
        NotificationHelper.saveUnreadNotification(mApp, REPLY, new AdReplyNotification(new JSONObject().put("classifiedId", "ad-2")));

        // On the Energy tab, where the news and ads lists leave the unread notifications alone
        selectTab(2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainFragmentHandset tabs = (MainFragmentHandset) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_handset);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(1, NotificationHelper.loadUnreadNotifications(mApp, NEWS).getNotifications().size());
        assertEquals(1, NotificationHelper.loadUnreadNotifications(mApp, REPLY).getNotifications().size());

        controller.pause().newIntent(notification(MainActivity.class, REPLY, "ad-2")).resume();
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(NotificationHelper.loadUnreadNotifications(mApp, REPLY).getNotifications().isEmpty());
        assertEquals(1, NotificationHelper.loadUnreadNotifications(mApp, NEWS).getNotifications().size());

        controller.pause().newIntent(notification(MainActivity.class, NEWS, "news-1")).resume();
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(NotificationHelper.loadUnreadNotifications(mApp, NEWS).getNotifications().isEmpty());
    }

    // J31: NewsActivity and AdsActivity, opened from a notification, highlight and scroll to the
    // notified items once loaded
    @Test
    public void newsAndAdsHighlightTheNotifiedItems() {
        signIn("alice", "alice-pass");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class,
                notification(NewsActivity.class, NEWS, "news-6")).setup().get();
        assertHighlighted((RecyclerView) news.findViewById(R.id.news_recycler), state().news.get(5).title);

        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class,
                notification(AdsActivity.class, REPLY, "ad-5")).setup().get();
        assertHighlighted((RecyclerView) ads.findViewById(R.id.ads_recycler), state().ad("ad-5").ad.text);
    }

    /**
     * The item showing the text is on screen with the highlight's colour behind it, the others not
     */
    private static void assertHighlighted(final RecyclerView recycler, final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recycler.getAdapter().getItemCount() > 0 && !recycler.isLayoutRequested();
            }
        });
        boolean found = false;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View item = recycler.getChildAt(i);
            boolean notified = shows(item, text);
            found |= notified;
            assertEquals(notified, item.getBackground() instanceof ColorDrawable);
        }
        assertTrue(found);
    }
}
