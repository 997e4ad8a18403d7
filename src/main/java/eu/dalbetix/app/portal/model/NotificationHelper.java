/*
 * Keeps unread push notifications per subscription category and shows them as one system
 * notification per category. Each unread item is stored as a Gson JSON string in a string set in a
 * private preferences file, keyed by a prefix plus the category name; saveUnreadNotification loads
 * that set, adds the new item and writes it back, and the returned group is what
 * sendGroupedNotifications turns into a title, a message and a launch intent. The system
 * notification id and the PendingIntent request code are both the hash of the category name, so a
 * new post replaces that category's earlier one and cancelNotifications removes it.
 */
package eu.dalbetix.app.portal.model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.ui.activity.AdsActivity;
import eu.dalbetix.app.portal.ui.activity.MainActivity;
import eu.dalbetix.app.portal.ui.activity.NewsActivity;
import eu.dalbetix.sdk.model.ITSubscription;

import java.util.HashSet;
import java.util.Set;

public class NotificationHelper {

    /**
     * Extras put on the launch intent: the ids of the grouped notifications and the category name.
     */
    public static final String EXTRA_NOTIFICATION_IDS = "notification_ids";
    public static final String EXTRA_NOTIFICATION_TYPE = "type";

    private static final String PREF_FILE_NAME = "IntentNotifications.prefs";
    /**
     * Boolean flag that reads as true until setSubscribeOnLaunch stores otherwise.
     */
    private static final String PREF_SUBSCRIBE_ON_LAUNCH = "PREF_SUBSCRIBE_ON_LAUNCH";
    /**
     * Prefix of the per-category key; each category's set lives under this prefix followed by
     * category.toString().
     */
    private static final String PREF_UNREAD_NOTIFICATIONS = "PREF_UNREAD_NOTIFICATIONS_";

    /**
     * Removes the posted notification for the category but keeps the stored unread items;
     * deleteUnreadNotifications clears those.
     */
    public static void cancelNotifications(Context context, ITSubscription.Category category) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(category.toString().hashCode());
    }

    public static void deleteUnreadNotifications(Context context, ITSubscription.Category category) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        prefs.edit().remove(PREF_UNREAD_NOTIFICATIONS + category.toString()).apply();
    }

    /**
     * Returns an empty group when nothing is stored. Gson fills each object's fields directly, so
     * the JSONObject constructors do not run, and the group drops any entry equal to one already
     * read.
     */
    public static NotificationGroup loadUnreadNotifications(Context context, ITSubscription.Category category) {
        NotificationGroup unreadNotifications = new NotificationGroup();

        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        Set<String> serializedNotifications = prefs.getStringSet(
                PREF_UNREAD_NOTIFICATIONS + category.toString(), new HashSet<String>()
        );

        if (!serializedNotifications.isEmpty()) {
            // Only the four categories below can be restored; any other leaves this null, so the
            // stored strings are ignored and the group stays empty.
            Class<? extends Notification> typeClass = null;
            switch (category) {
                case NEWS:
                    typeClass = NewsNotification.class;
                    break;
                case CLASSIFIED_AD:
                    typeClass = AdNotification.class;
                    break;
                case CLASSIFIED_AD_REPLY:
                    typeClass = AdReplyNotification.class;
                    break;
                case CLASSIFIED_AD_EXPIRY:
                    typeClass = AdExpiryNotification.class;
                    break;
            }
            if (typeClass != null) {
                Gson gson = new Gson();
                for (String serializedNotification : serializedNotifications) {
                    unreadNotifications.add(gson.fromJson(serializedNotification, typeClass));
                }
            }
        }

        return unreadNotifications;
    }

    /**
     * Writes only when add reports a new item, so saving a duplicate leaves preferences untouched;
     * either way the whole loaded group is returned for display.
     */
    public static NotificationGroup saveUnreadNotification(Context context, ITSubscription.Category category, Notification notification) {
        NotificationGroup unreadNotifications = loadUnreadNotifications(context, category);
        if (unreadNotifications.add(notification)) {
            // A new set is built each time, because the set returned by getStringSet must not be
            // modified.
            Set<String> serializedNotifications = new HashSet<>();
            Gson gson = new Gson();
            for (Notification n : unreadNotifications.getNotifications()) {
                serializedNotifications.add(gson.toJson(n));
            }
            SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
            prefs.edit().putStringSet(PREF_UNREAD_NOTIFICATIONS + category.toString(), serializedNotifications).apply();
        }
        return unreadNotifications;
    }

    /**
     * A null title or message becomes an empty string. The notification cancels itself when tapped
     * and uses the default sound, vibration and lights.
     */
    public static void sendNotification(Context context, ITSubscription.Category category, String title, String message, PendingIntent pendingIntent) {
        if (title == null) title = "";
        if (message == null) message = "";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.accent))
                .setContentIntent(pendingIntent)
                .setContentText(message)
                .setContentTitle(title)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setOnlyAlertOnce(false)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setTicker(message);
        // Posting again under the same id replaces the category's previous notification instead of
        // adding another.
        notificationManager.notify(category.toString().hashCode(), builder.build());
    }

    /**
     * For NEWS and CLASSIFIED_AD_REPLY the group must not be empty, because a single item is read
     * with get(0), and it must hold the matching notification class for the cast. Categories not
     * listed post with an empty title and message.
     */
    public static void sendGroupedNotifications(Context context, ITSubscription.Category category, NotificationGroup notificationGroup) {
        String title = "";
        String message = "";
        int notificationSize = notificationGroup.getNotifications().size();
        switch (category) {
            case NEWS:
                // Three unread news give the plural title for 3 and the plural message formatted
                // with 3; one unread news shows its own title as the message.
                title = context.getResources().getQuantityString(R.plurals.notification_news_title, notificationSize);
                if (notificationSize > 1) {
                    message = context.getResources().getQuantityString(R.plurals.notification_news_message, notificationSize, notificationSize);
                } else {
                    message = ((NewsNotification) notificationGroup.getNotifications().get(0)).newsTitle;
                }
                break;
            case CLASSIFIED_AD:
                title = context.getResources().getQuantityString(R.plurals.notification_ad_title, notificationSize);
                message = context.getResources().getQuantityString(R.plurals.notification_ad_message, notificationSize, notificationSize);
                break;
            case CLASSIFIED_AD_REPLY:
                title = context.getResources().getQuantityString(R.plurals.notification_ad_reply_title, notificationSize);
                if (notificationSize > 1) {
                    message = context.getResources().getQuantityString(R.plurals.notification_ad_reply_message, notificationSize, notificationSize);
                } else {
                    String userName = ((AdReplyNotification) notificationGroup.getNotifications().get(0)).replyUserName;
                    // One reply uses the same plural message with quantity 1, formatted with the
                    // replier's name instead of a count.
                    message = context.getResources().getQuantityString(R.plurals.notification_ad_reply_message, notificationSize, userName);
                }
                break;
            case CLASSIFIED_AD_EXPIRY:
                title = context.getResources().getQuantityString(R.plurals.notification_ad_expiry_title, notificationSize);
                message = context.getResources().getQuantityString(R.plurals.notification_ad_expiry_message, notificationSize, notificationSize);
                break;
        }
        PendingIntent pendingIntent = getPendingIntent(context, category, notificationGroup);
        sendNotification(context, category, title, message, pendingIntent);
    }

    public static void setSubscribeOnLaunch(Context context, boolean subscribeOnLaunch) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(PREF_SUBSCRIBE_ON_LAUNCH, subscribeOnLaunch).apply();
    }

    public static boolean subscribeOnLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREF_SUBSCRIBE_ON_LAUNCH, true);
    }

    /**
     * Phones always open MainActivity; on tablets the category picks the news or the ads screen,
     * and any other category there leaves the class null.
     */
    private static PendingIntent getPendingIntent(Context context, ITSubscription.Category category, NotificationGroup notifications) {
        Class activityClass = null;
        if (!context.getResources().getBoolean(R.bool.isTablet)) {
            activityClass = MainActivity.class;
        } else {
            switch (category) {
                case NEWS:
                    activityClass = NewsActivity.class;
                    break;
                case CLASSIFIED_AD:
                case CLASSIFIED_AD_REPLY:
                case CLASSIFIED_AD_EXPIRY:
                    activityClass = AdsActivity.class;
                    break;
            }
        }

        Intent intent = new Intent(context, activityClass);
        // With CLEAR_TOP and SINGLE_TOP an existing instance of the activity is brought forward
        // and receives the intent through onNewIntent instead of a new instance being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_NOTIFICATION_TYPE, category.toString());
        intent.putStringArrayListExtra(EXTRA_NOTIFICATION_IDS, notifications.getIds());

        // The request code is the category's notification id, so each category keeps its own
        // PendingIntent and FLAG_UPDATE_CURRENT only replaces that category's extras.
        return PendingIntent.getActivity(context, category.toString().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
