/*
 * Checks NotificationHelper's grouping by category. Each post first saves an unread item, which
 * returns the category's group, then sends that group. It then reads the notification back from
 * Robolectric's NotificationManager shadow and compares its title and text extras. A tap is
 * checked by taking the intent saved in the notification's PendingIntent. Items build up per
 * category within a test, so the order of the posts decides the expected texts.
 */
package eu.dalbetix.app.portal.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.app.NotificationManager;

import eu.dalbetix.app.portal.ui.activity.AdsActivity;
import eu.dalbetix.app.portal.ui.activity.NewsActivity;
import eu.dalbetix.sdk.model.ITSubscription.Category;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationHelperTest {

    /**
     * A single application context is shared by every save, send and lookup, so unread items build
     * up within a test.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    // J30: one notification per category, its texts from the number of unread items; each
    // category's tap keeps its own items (one reply's texts and a push twice: PushTest)
    @Test
    public void groupsUnreadItemsPerCategory() throws Exception {
        post(Category.NEWS, new NewsNotification(json("{newsId:'news-2',title:'Works in the hall'}")), "News", "Works in the hall");
        // This is the second unread item in NEWS, so the text switches from the item's title to a
        // count.
        post(Category.NEWS, new NewsNotification(json("{newsId:'news-3',title:'Party'}")), "News", "2 news items");

        post(Category.CLASSIFIED_AD, new AdNotification(json("{classifiedId:'ad-4'}")), "New ad", "1 new ad");
        post(Category.CLASSIFIED_AD_EXPIRY, new AdExpiryNotification(json("{classifiedId:'ad-1'}")), "Ad expiring", "1 ad expires soon");
        // Saved but not sent, so the post below finds two unread replies and shows a count instead
        // of one person's text.
        NotificationHelper.saveUnreadNotification(mContext, Category.CLASSIFIED_AD_REPLY,
                new AdReplyNotification(json("{classifiedId:'ad-2',responseUserName:'Emma'}")));
        post(Category.CLASSIFIED_AD_REPLY, new AdReplyNotification(json("{classifiedId:'ad-2',responseUserName:'Dominique'}")),
                "Replies to your ads", "2 replies");

        Intent news = tap(Category.NEWS);
        assertEquals("news", news.getStringExtra(NotificationHelper.EXTRA_NOTIFICATION_TYPE));
        // The tap carries the ids of every unread item in the category, in the order they were
        // saved.
        assertEquals(Arrays.asList("news-2", "news-3"), news.getStringArrayListExtra(NotificationHelper.EXTRA_NOTIFICATION_IDS));
        assertEquals(Arrays.asList("ad-4"), tap(Category.CLASSIFIED_AD).getStringArrayListExtra(NotificationHelper.EXTRA_NOTIFICATION_IDS));
    }

    // J30: on a tablet a tap opens the screen of the category
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletTapOpensTheCategoryScreen() throws Exception {
        post(Category.NEWS, new NewsNotification(json("{newsId:'news-2',title:'Works'}")), "News", "Works");
        // With only one reply unread, the text names the sender instead of giving a count.
        post(Category.CLASSIFIED_AD_REPLY, new AdReplyNotification(json("{classifiedId:'ad-2',responseUserName:'Emma'}")),
                "Reply to your ad", "Emma replied to your ad");
        assertEquals(NewsActivity.class.getName(), tap(Category.NEWS).getComponent().getClassName());
        assertEquals(AdsActivity.class.getName(), tap(Category.CLASSIFIED_AD_REPLY).getComponent().getClassName());
    }

    /**
     * Saving the item and then sending the returned group is the order the helper is driven in;
     * the last notification posted for the category is what gets checked.
     */
    private void post(Category category, Notification item, String title, String text) {
        NotificationGroup group = NotificationHelper.saveUnreadNotification(mContext, category, item);
        NotificationHelper.sendGroupedNotifications(mContext, category, group);
        android.app.Notification notification = notification(category);
        assertEquals(title, notification.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(android.app.Notification.EXTRA_TEXT));
    }

    private Intent tap(Category category) {
        // getSavedIntent returns the Intent wrapped in the PendingIntent, which is what a tap
        // would launch.
        return shadowOf(notification(category).contentIntent).getSavedIntent();
    }

    private android.app.Notification notification(Category category) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup expects each category to be posted under the hash code of its lower-case name
        // (for example "news".hashCode()), so a new post in a category replaces the earlier one.
        return shadowOf(manager).getNotification(category.toString().hashCode());
    }

    /**
     * org.json accepts unquoted keys and single-quoted strings, which keeps the payloads above
     * short.
     */
    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }
}
