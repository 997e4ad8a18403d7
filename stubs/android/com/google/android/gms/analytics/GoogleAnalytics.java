// Stand-in for Google Analytics' GoogleAnalytics: makes trackers whose hits are logged.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point of analytics.
 */
public class GoogleAnalytics {
    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    /**
     * Returns the instance of this application.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics(context.getApplicationContext());
    }

    /**
     * Returns a new tracker configured by this XML resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(mContext.getResources().getResourceEntryName(configResId));
    }
}
