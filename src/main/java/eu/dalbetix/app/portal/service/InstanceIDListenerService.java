/*
 * Hands the SDK's instance-id listener the push sender id, read from the app config key
 * gcm_sender_id with an empty default.
 */
package eu.dalbetix.app.portal.service;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.sdk.internal.service.ITPInstanceIDListenerService;

public class InstanceIDListenerService extends ITPInstanceIDListenerService {

	@Override
	public String getSenderId() {
		return ((App) getApplication()).getConfig().getString("gcm_sender_id", "");
	}
	
}
