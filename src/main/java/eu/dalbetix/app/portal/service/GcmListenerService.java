/*
 * Handles an incoming push message: it reads the title, the alert text and a JSON "custom" payload
 * from the bundle, takes the category from the payload's "a.type" field, and builds a typed
 * notification for the two ad categories, the ad-expiry category and news. If no typed
 * notification results, it posts a plain notification with the raw title and message. Otherwise it
 * stores the notification as unread and reposts the grouped notification only when the group
 * reports a change. Each path that posts also records an analytics event labelled with the raw
 * type string.
 */
package eu.dalbetix.app.portal.service;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.AdExpiryNotification;
import eu.dalbetix.app.portal.model.AdNotification;
import eu.dalbetix.app.portal.model.AdReplyNotification;
import eu.dalbetix.app.portal.model.NewsNotification;
import eu.dalbetix.app.portal.model.Notification;
import eu.dalbetix.app.portal.model.NotificationGroup;
import eu.dalbetix.app.portal.model.NotificationHelper;
import eu.dalbetix.sdk.model.ITSubscription;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		String title = data.getString("title", "");
		String message = data.getString("alert", "");
		// A missing payload defaults to "{}", which parses but has no "a" object, so getJSONObject
		// throws and the message takes the plain path with category UNKNOWN.
		String custom = data.getString("custom", "{}");
		String categoryName = "";
		ITSubscription.Category category = ITSubscription.Category.UNKNOWN;
		Notification notification = null;
		
		try {
			// Any JSONException below leaves notification null. If a typed constructor throws,
			// category has already been set, so the plain notification still goes out under the
			// parsed category rather than UNKNOWN.
			JSONObject json = new JSONObject(custom).getJSONObject("a");
			categoryName = json.getString("type");
			// fromString gives UNKNOWN for a type it does not know, which builds no typed
			// notification.
			category = ITSubscription.Category.fromString(categoryName);
			if (category != null) {
				switch (category) {
					case CLASSIFIED_AD:
						notification = new AdNotification(json);
						break;
					case CLASSIFIED_AD_REPLY:
						notification = new AdReplyNotification(json);
						break;
					case CLASSIFIED_AD_EXPIRY:
						notification = new AdExpiryNotification(json);
						break;
					case NEWS:
						notification = new NewsNotification(json);
						break;
					default:
						break;
				}
			}
		} catch (JSONException e) {
			Log.w(getClass().getName(), e);
		}
		
		// This is reached when parsing failed or when the category has no typed notification. The
		// bundle's title and message are shown as they are, and may be empty strings.
		if (notification == null) {
			NotificationHelper.sendNotification(this, category, title, message, null);
			
			Tracker tracker = ((App) getApplication()).getDefaultTracker();
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.ga_category_notifications))
					.setAction(getString(R.string.ga_action_notifications_send))
					.setLabel(categoryName)
					.build());
		} else {
			// Saving happens before any decision to post, so the unread store grows even when
			// nothing is shown.
			NotificationGroup group = NotificationHelper.saveUnreadNotification(this, category, notification);
			// A null group or an unchanged group posts nothing and sends no analytics event.
			if (group != null && group.hasChanged()) {
				NotificationHelper.sendGroupedNotifications(this, category, group);
				
				Tracker tracker = ((App) getApplication()).getDefaultTracker();
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory(getString(R.string.ga_category_notifications))
						.setAction(getString(R.string.ga_action_notifications_send))
						.setLabel(categoryName)
						.build());
			}
		}
	}
	
}
