// Stand-in for Google Play services' GoogleApiAvailability: the stand-ins are on the class path, so
// Play services are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Tells whether Play services can be used on this device.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    /**
     * Returns the shared instance.
     */
    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    /**
     * Returns {@link ConnectionResult#SUCCESS}: the stand-ins are always there.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Returns false: no error here can be resolved by the user.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * Returns a dialog telling the error code.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
