/*
 * Holds gestures that Gson reads from JSON "result" and a count from "count", which is zero by
 * default.
 */
package eu.dalbetix.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ITGreenGestureList
{
	@SerializedName("result")
	public List<ITGreenGesture> gestures = new ArrayList<>();

	@SerializedName("count")
	public int totalCount;
	
	public ITGreenGestureList() 
	{
		totalCount = 0;
	}
}
