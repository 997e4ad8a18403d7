/*
 * Ad notification that also reads the ad's expiry date from the payload, empty when absent.
 */
package eu.dalbetix.app.portal.model;

import org.json.JSONObject;

public class AdExpiryNotification extends AdNotification {

    public String expiryDate;

    public AdExpiryNotification(JSONObject data) {
        super(data);
        expiryDate = data.optString("expiryDate", "");
    }
}
