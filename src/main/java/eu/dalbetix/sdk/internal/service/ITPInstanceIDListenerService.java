/*
 * When the instance ID service reports a token refresh, the cached GCM token is cleared and
 * ITPGcmRegistrationIntentService is started with the subclass's sender ID, so a new registration
 * runs in the background.
 */
package eu.dalbetix.sdk.internal.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import eu.dalbetix.sdk.internal.util.ITPGcmHelper;
import eu.dalbetix.sdk.internal.util.ITPGcmRegistrationIntentService;

/**
 * All Intent instance ID listener services extend this class
 */
public abstract class ITPInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        ITPGcmHelper.clearGcmToken(this);
        Intent i = new Intent(this, ITPGcmRegistrationIntentService.class);
        i.putExtra(ITPGcmRegistrationIntentService.EXTRA_SENDER_ID, getSenderId());
        startService(i);
    }
    
    /**
     * Read on every refresh, so the value can change between refreshes.
     */
    public abstract String getSenderId();
}
