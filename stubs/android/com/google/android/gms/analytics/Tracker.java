// Stand-in for Google Analytics' Tracker: logs each hit it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Sends hits, built with {@link HitBuilders}, to the log.
 */
public class Tracker {
    private final String mName;

    Tracker(String name) {
        mName = name;
    }

    /**
     * Logs the hit.
     */
    public void send(Map<String, String> params) {
        Log.i(getClass().getCanonicalName(), mName + " hit " + params);
    }
}
