/*
 * Static check for an active network that is connected or connecting; the private constructor
 * prevents instances.
 */
package eu.dalbetix.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ITConnectivityHelper
{
	private ITConnectivityHelper()
	{
	}
	
	public static boolean isNetworkAvailable(final Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network means there is none, so this returns false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
}
