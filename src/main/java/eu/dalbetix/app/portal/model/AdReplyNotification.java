/*
 * Ad notification for a reply that also reads the replying user's id and name, each empty when
 * missing.
 */
package eu.dalbetix.app.portal.model;

import org.json.JSONObject;

public class AdReplyNotification extends AdNotification {

    public String replyUserId;
    public String replyUserName;

    public AdReplyNotification(JSONObject data) {
        super(data);
        replyUserId = data.optString("responseUserId", "");
        replyUserName = data.optString("responseUserName", "");
    }
}
