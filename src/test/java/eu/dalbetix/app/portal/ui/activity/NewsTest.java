/*
 * Checks the news screens against a local server: the tablet dashboard's news card, NewsActivity
 * opened from it, and the phone's News tab. Tests wait for lists by polling adapter counts with
 * waitForItems. They read row texts by binding fresh view holders, so rows off screen count too,
 * and drive the filter by clicking filter rows once those are laid out. notifyNews posts a grouped
 * news notification and stores it as unread before a screen opens. assertNewsNotificationCleared
 * then checks both the posted notification and the stored entry.
 */
package eu.dalbetix.app.portal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.NewsNotification;
import eu.dalbetix.app.portal.model.NotificationHelper;
import eu.dalbetix.sdk.model.ITNews;
import eu.dalbetix.sdk.model.ITSubscription;
import eu.dalbetix.testing.ServerTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tablet's tests sign in as bob, who has no dwelling, so that the dashboard's energy card
 * leaves its chart alone
 */
public class NewsTest extends ServerTestCase {

    /**
     * The six server titles in the order the lists show them; tests compare against the whole list
     * or a leading slice of it.
     */
    private static final List<String> ALL = Arrays.asList("Neighbours' party", "Gardening workshop",
            "Lift maintenance", "Minutes of the general meeting", "New recycling bins", "Facade cleaning");

    // J9: the tablet's news card shows the last 90 days in NewsHelper's order, events with their
    // time and place; a row opens NewsActivity on that item, "all" opens NewsActivity
    @Test
    @Config(qualifiers = "sw600dp")
    public void dashboardCardOpensTheNews() {
        signIn("bob", "bob-pass");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recycler = (RecyclerView) main.findViewById(R.id.dashboard_news_recycler);
        // The card holds four of the six items, the first four of ALL.
        waitForItems(recycler, 4);
        assertEquals(ALL.subList(0, 4), titles(recycler, R.id.item_dashboard_news_text_title));
        // A row's content ends with the event's place, after a comma.
        assertTrue(text(recycler, 0, R.id.item_dashboard_news_text_content).endsWith(", Courtyard"));

        tap(recycler, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the tapped item as a parcelable extra, which is checked by its id.
        assertEquals("news-4", ((ITNews) intent.getParcelableExtra(NewsActivity.EXTRA_CLICKED_NEWS)).id);

        main.findViewById(R.id.dashboard_news_button_all).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
        // The all button starts NewsActivity with no extras, so getExtras is null.
        assertNull(intent.getExtras());
    }

    // J9: with no news the card says so
    @Test
    @Config(qualifiers = "sw600dp")
    public void dashboardCardWithoutNews() {
        // News are cleared on the server before sign-in, so the card's first load is empty.
        state().news.clear();
        signIn("bob", "bob-pass");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView empty = (TextView) main.findViewById(R.id.dashboard_news_text_empty);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the text and its visibility are required, since a filled but hidden view
                // would tell the user nothing.
                return empty.getText().toString().equals("No news") && empty.isShown();
            }
        });
    }

    // J10: NewsActivity, from the card, lists every news item and clears the news notification;
    // the filter keeps the chosen types, none chosen keeps all; pull to refresh reloads; a
    // notification tapped while it is shown loads the news again and highlights its item
    @Test
    @Config(qualifiers = "sw600dp")
    public void newsActivityListsFiltersAndRefreshes() throws Exception {
        signIn("bob", "bob-pass");
        // The notification exists before any screen opens, so the check after the load proves the
        // screen cleared it.
        notifyNews();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.dashboard_news_button_all).performClick();
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        NewsActivity news = controller.get();
        final RecyclerView recycler = (RecyclerView) news.findViewById(R.id.news_recycler);
        waitForItems(recycler, 6);
        assertEquals(ALL, titles(recycler, R.id.item_news_text_title));
        assertEquals("Courtyard", text(recycler, 0, R.id.item_news_text_location));
        // The calendar day must be digits only.
        assertTrue(text(recycler, 0, R.id.item_news_text_calendar_day).matches("\\d+"));
        // The summary keeps the line break of the server's text.
        assertEquals("The minutes of the general meeting are posted in the hall.\nThank you for coming.",
                text(recycler, 3, R.id.item_news_text_summary));
        assertNewsNotificationCleared(true);

        shadowOf(news).clickMenuItem(R.id.menu_filter);
        // Idling shows the filter dialog, so it is the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView filters = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.news_filter_recycler);
        // Choosing only the type at position 1 leaves the first two titles; toggling it again
        // leaves no type chosen, which shows all six.
        toggle(filters, 1);
        assertEquals(ALL.subList(0, 2), titles(recycler, R.id.item_news_text_title));
        toggle(filters, 1);
        assertEquals(6, recycler.getAdapter().getItemCount());

        // Removing the last server item and pulling to refresh must drop the list to five, proving
        // that the refresh reloads.
        state().news.remove(5);
        pullToRefresh(news.findViewById(R.id.news_refresh_layout));
        waitForItems(recycler, 5);

        // A notification for a listed item arrives while the screen is shown; once the list is
        // reloaded and scrolled, the first child on screen must carry the highlight colour.
        controller.newIntent(notification(NewsActivity.class, ITSubscription.Category.NEWS, "news-3"));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recycler.getChildAt(0).findViewById(R.id.item_news_layout_content).getBackground() instanceof ColorDrawable;
            }
        });
    }

    // J10: a failed load shows the API error in a snackbar; the filter then finds nothing to show
    @Test
    @Config(qualifiers = "sw600dp")
    public void newsActivityFailure() {
        signIn("bob", "bob-pass");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.dashboard_news_button_all).performClick();
        // The server stops after the card has loaded but before NewsActivity is built, so only the
        // activity's load fails.
        mServer.stop();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Only the prefix is matched, as the rest of the error text varies.
        waitForSnackbar(news.findViewById(R.id.layout_root), "Internal error: ");

        shadowOf(news).clickMenuItem(R.id.menu_filter);
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing loaded, choosing any type leaves nothing to show, and the empty text must
        // appear.
        toggle((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.news_filter_recycler), 0);
        assertTrue(news.findViewById(R.id.news_text_empty).isShown());
    }

    // J10: the phone's News tab lists the news, its embedded filter keeps the chosen types and
    // lights the filter button; the news notification is cleared as the tab is visible
    @Test
    public void newsTabListsAndFilters() throws Exception {
        // The phone layout puts the news list and its filter on the main screen itself.
        signIn("alice", "alice-pass");
        notifyNews();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recycler = (RecyclerView) main.findViewById(R.id.news_recycler);
        waitForItems(recycler, 6);
        assertEquals(ALL, titles(recycler, R.id.item_news_text_title));
        assertNewsNotificationCleared(true);

        // Choosing the type at position 2 keeps two items, and the filter button's text turns to
        // the accent colour.
        toggle((RecyclerView) main.findViewById(R.id.news_filter_recycler), 2);
        assertEquals(Arrays.asList("Lift maintenance", "Facade cleaning"), titles(recycler, R.id.item_news_text_title));
        assertEquals(ContextCompat.getColor(main, R.color.accent),
                ((Button) main.findViewById(R.id.news_button_filters)).getCurrentTextColor());
    }

    // J10: a notification about ads opens the Ads tab: the News tab loads beside it, unseen, and
    // leaves the news notification
    @Test
    public void newsTabLeavesTheNotificationWhenNotShown() throws Exception {
        signIn("alice", "alice-pass");
        notifyNews();
        // The type extra carries the category's toString, as a notification's intent would.
        Intent intent = new Intent(mApp, MainActivity.class).putExtra("type", ITSubscription.Category.CLASSIFIED_AD.toString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waiting for all six items ensures the tab has finished loading, so the notification that
        // remains is not just a load still in progress.
        waitForItems((RecyclerView) main.findViewById(R.id.news_recycler), 6);
        assertNewsNotificationCleared(false);
    }

    private void notifyNews() throws Exception {
        // One news notification is saved as unread, and the saved set is posted as a grouped
        // notification; the check confirms one posted notification and one stored entry.
        NewsNotification notification = new NewsNotification(new JSONObject().put("newsId", "news-1").put("title", "Minutes"));
        NotificationHelper.sendGroupedNotifications(mApp, ITSubscription.Category.NEWS,
                NotificationHelper.saveUnreadNotification(mApp, ITSubscription.Category.NEWS, notification));
        assertNewsNotificationCleared(false);
    }

    private void assertNewsNotificationCleared(boolean cleared) {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // When cleared is true, this expects no posted notification and an empty unread list;
        // otherwise it expects exactly one posted notification and a non-empty list.
        assertEquals(cleared ? 0 : 1, shadowOf(manager).size());
        assertEquals(cleared, NotificationHelper.loadUnreadNotifications(mApp, ITSubscription.Category.NEWS)
                .getNotifications().isEmpty());
    }

    static void waitForItems(final RecyclerView recycler, final int count) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for exactly count items, not at least count.
                return recycler.getAdapter().getItemCount() == count;
            }
        });
    }

    static void waitForSnackbar(final View root, final String prefix) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The snackbar text view is searched from the root view and may be absent until
                // the snackbar appears.
                TextView snackbar = (TextView) root.getRootView().findViewById(android.support.design.R.id.snackbar_text);
                return snackbar != null && snackbar.getText().toString().startsWith(prefix);
            }
        });
    }

    /**
     * The text of a view of the row at that position, as the list's adapter shows it
     */
    @SuppressWarnings("unchecked")
    static String text(RecyclerView recycler, int position, int id) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // A fresh holder of the right view type is created and bound, so the text comes from the
        // adapter for any position, even one not on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    static List<String> titles(RecyclerView recycler, int id) {
        List<String> titles = new ArrayList<>();
        // Walks every adapter item, not only the laid-out children.
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            titles.add(text(recycler, i, id));
        }
        return titles;
    }

    private static void toggle(final RecyclerView filters, final int position) {
        // A filter row is clicked only once its view holder exists, that is, once the row is laid
        // out.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return filters.findViewHolderForAdapterPosition(position) != null;
            }
        });
        filters.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void tap(RecyclerView recycler, int position) {
        // The tapped row's item view is handed to tapItem; the row must already have a view
        // holder.
        tapItem(recycler.findViewHolderForAdapterPosition(position).itemView);
    }

}
