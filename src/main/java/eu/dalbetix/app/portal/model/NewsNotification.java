/*
 * Notification for a news item: reads id, title, description and category from a JSON payload,
 * each empty when absent; the news id serves as its id.
 */
package eu.dalbetix.app.portal.model;

import org.json.JSONObject;

public class NewsNotification extends Notification {

    public String newsId;
    public String newsTitle;
    public String newsDesc;
    public String newsCategory;

    public NewsNotification(JSONObject data) {
        newsId = data.optString("newsId", "");
        newsTitle = data.optString("title", "");
        newsDesc = data.optString("desc", "");
        newsCategory = data.optString("category", "");
    }

    @Override
    public String getId() {
        return newsId;
    }
}
