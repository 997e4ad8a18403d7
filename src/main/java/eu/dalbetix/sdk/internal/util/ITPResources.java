/*
 * Builds icon URLs by putting a file name into one of two URL templates at the {name} placeholder.
 * Activity keys and domains are inserted as given, except that any domain containing ".homes."
 * gets the shared "home" icon; null or empty input gives an empty string. Asset and equipment
 * types are mapped through switches to a small set of shared generic icon names, with "unk" for
 * anything unlisted.
 */
package eu.dalbetix.sdk.internal.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import eu.dalbetix.sdk.model.ITAssetType;
import eu.dalbetix.sdk.model.ITEquipment;

@SuppressWarnings({"unused", "WeakerAccess", "ConstantConditions"})
public final class ITPResources {

	private static final String DOMAIN_ICONS_URL  =
			"https://assets.example/logos/{name}.png";
	// Matched with contains(), so it can appear anywhere in the domain, not only as a prefix or
	// suffix.
	private static final String DOMAIN_HOME       = ".homes.";
	private static final String DOMAIN_HOME_ICON  = "home";
	private static final String GENERIC_ICONS_URL =
			"https://assets.example/static/icons/{name}.png";

	private ITPResources() {
	}

	public static String getActivityIconUrl(String activityKey) {
		final String result;
		if (!TextUtils.isEmpty(activityKey)) {
			// The key is inserted unchanged, e.g. "clean" gives ".../static/icons/clean.png".
			result = GENERIC_ICONS_URL.replace("{name}", activityKey);
		} else {
			result = "";
		}
		return result;
	}

	public static String getDomainIconUrl(final String domain) {
		final String result;
		if (!TextUtils.isEmpty(domain)) {
			// For example "paris.homes.net" becomes "home", while "paris.net" is used as the file
			// name itself.
			final String domainPathName = domain.contains(DOMAIN_HOME) ? DOMAIN_HOME_ICON : domain;
			result = DOMAIN_ICONS_URL.replace("{name}", domainPathName);
		} else {
			result = "";
		}
		return result;
	}

	@NonNull
	public static String getAssetIconUrl(@NonNull ITAssetType assetType) {
		final String fileName;
		// Only PART and SITE have their own icon, both "site"; every other asset type gets "unk".
		switch (assetType) {
			case PART:
			case SITE:
				fileName = "site";
				break;
			default:
				fileName = "unk";
				break;
		}
		return GENERIC_ICONS_URL.replace("{name}", fileName);
	}

	@NonNull
	public static String getEquipmentIconUrl(@NonNull ITEquipment.Type equipmentType) {
		final String fileName;
		// Types are grouped by a shared icon name; any type not listed here falls to "unk".
		switch (equipmentType) {
			case CMV:
			case PART_AIR_VENT:
			case PART_FORCED_AIR_FAN:
			case SITE_FAN:
			case SITE_GAS_FAN:
				fileName = "fan";
				break;
			case COMMUNITY_BOILER:
			case FORCED_DRAFT_GAS_BOILER:
			case GAS_CONDENSING_BOILER:
			case INDIVIDUAL_BOILER:
			case NATURAL_DRAFT_GAS_BOILER:
			case ROOM_SEALED_GAS_BOILER:
			case SOLAR_GAS_BOILER:
			case ELECTRIC_SOLAR_WATER_HEATER:
			case ELECTRIC_WATER_HEATER:
			case FORCED_AIR_GAS_WATER_HEATER:
			case GAS_WATER_HEATER:
			case NATURAL_DRAFT_GAS_WATER_HEATER:
				fileName = "water-temp";
				break;
			case FORCED_AIR_FLUE:
			case GAS_SMOKE_FLUE:
			case NATURAL_DRAFT_FLUE:
				fileName = "air";
				break;
			case ELECTRIC_METER:
				fileName = "elec";
				break;
			case GASMETER:
				fileName = "gas";
				break;
			case HEATING_CIRCUIT:
				fileName = "heat";
				break;
			case LIFT:
				fileName = "lift";
				break;
			case SECURITY:
				fileName = "lock";
				break;
			case FLOAT_WATER:
			case WATER_CIRCUIT:
			case WATERMETER:
				fileName = "water";
				break;
			default:
				fileName = "unk";
				break;
		}
		return GENERIC_ICONS_URL.replace("{name}", fileName);
	}
}
