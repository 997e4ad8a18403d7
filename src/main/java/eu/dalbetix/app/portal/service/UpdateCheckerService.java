/*
 * Supplies the SDK's update-checker base class with two settings from the app config, under
 * version_file_url and version_property_key. Each defaults to an empty string and is looked up
 * again on every call.
 */
package eu.dalbetix.app.portal.service;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.sdk.internal.service.ITPUpdateCheckerService;

public class UpdateCheckerService extends ITPUpdateCheckerService {
	
	private static final String CONFIG_VERSION_URL = "version_file_url";
	private static final String CONFIG_VERSION_KEY = "version_property_key";
	
	@Override
	protected String getVersionFileUrl() {
		return ((App) getApplication()).getConfig().getString(CONFIG_VERSION_URL, "");
	}
	
	@Override
	protected String getVersionPropertyKey() {
		return ((App) getApplication()).getConfig().getString(CONFIG_VERSION_KEY, "");
	}
	
}
