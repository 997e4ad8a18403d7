// Stand-in for Google Play services' InstanceID: an id of this app install and a push token, both
// generated once and kept in the "InstanceID.prefs" preferences (keys "id" and "token").
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * The identity of this app install towards the push service.
 */
public class InstanceID {
    private static final String PREF_FILE_NAME = "InstanceID.prefs";
    private static final String PREF_ID = "id";
    private static final String PREF_TOKEN = "token";

    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the instance ID of this app.
     */
    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /**
     * Returns the id of this app install, generated on first call.
     */
    public String getId() {
        return getOrCreate(PREF_ID);
    }

    /**
     * Returns the push token of this install, generated on first call.
     *
     * @throws IOException when no sender is given
     */
    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        if (TextUtils.isEmpty(authorizedEntity)) {
            throw new IOException("No sender ID");
        }
        return getOrCreate(PREF_TOKEN);
    }

    private synchronized String getOrCreate(String key) {
        String value = mPrefs.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            mPrefs.edit().putString(key, value).apply();
        }
        return value;
    }
}
