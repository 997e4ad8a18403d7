/*
 * Base for ad notifications: reads ad id, owner id and creator name from a JSON payload, each
 * empty when absent, and uses the ad id as its id.
 */
package eu.dalbetix.app.portal.model;

import org.json.JSONObject;

public class AdNotification extends Notification {

    public String adId;
    public String adUserId;
    public String adCreatorName;

    public AdNotification(JSONObject data) {
        adId = data.optString("classifiedId", "");
        adUserId = data.optString("classifiedUserId", "");
        adCreatorName = data.optString("classifiedCreatorName", "");
    }

    @Override
    public String getId() {
        return adId;
    }
}
