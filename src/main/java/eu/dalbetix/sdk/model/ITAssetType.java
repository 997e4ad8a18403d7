package eu.dalbetix.sdk.model;

import android.text.TextUtils;

import java.util.Locale;

public enum ITAssetType
{
	EQUIPMENT,
	PART,
	SITE,
	UNKNOWN;

	public static ITAssetType fromString(String name)
	{
		ITAssetType assetType;
		try
		{
			// Locale.US keeps upper-casing stable regardless of device locale; a null name throws
			// NullPointerException here, not caught.
			assetType = ITAssetType.valueOf(name.toUpperCase(Locale.US));
		}
		catch(IllegalArgumentException e)
		{
			// Only lowercase "equip" maps to EQUIPMENT; anything else unrecognised becomes
			// UNKNOWN.
			if(TextUtils.equals(name, "equip"))
			{
				assetType = ITAssetType.EQUIPMENT;
			}
			else
			{
				assetType = ITAssetType.UNKNOWN;
			}
		}

		return assetType;
	}
}
