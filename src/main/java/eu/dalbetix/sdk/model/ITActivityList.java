/*
 * Holds activities and a total count that Gson reads from "total"; get returns the first activity
 * whose id matches, or null.
 */
package eu.dalbetix.sdk.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ITActivityList
{
	public List<ITActivity> activities = new ArrayList<>();

	@SerializedName("total")
	public int totalCount;
	
	public ITActivityList() 
	{
		totalCount = 0;
	}

	public ITActivity get(String key)
    {
        Iterator<ITActivity> iterator = activities.iterator();
        while (iterator.hasNext())
        {
            ITActivity activity = iterator.next();
            // Two nulls count as equal here, so a null key matches the first null id.
            if (TextUtils.equals(activity.id, key))
                return activity;
        }

        return null;
    }
}
