// Stand-in for Google Play services' InstanceIDListenerService: a Service that calls onTokenRefresh()
// each time it is started.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Told when the push token must be fetched again.
 */
public abstract class InstanceIDListenerService extends Service {

    /**
     * The token must be fetched again.
     */
    public abstract void onTokenRefresh();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
