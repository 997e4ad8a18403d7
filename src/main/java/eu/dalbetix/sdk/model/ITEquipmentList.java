/*
 * Holds equipment that Gson reads from JSON "equips" and a count from "total", which is zero by
 * default.
 */
package eu.dalbetix.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ITEquipmentList
{
	@SerializedName("equips")
	public List<ITEquipment> equipments = new ArrayList<>();

	@SerializedName("total")
	public int totalCount;
	
	public ITEquipmentList()
	{
		totalCount = 0;
	}
}
