// Stand-in for Google Play services' GcmListenerService: a Service that calls
// onMessageReceived(from, extras) with the starting intent's "from" extra and its extras.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Receives push messages, handed to it by {@link GcmReceiver}.
 */
public abstract class GcmListenerService extends Service {

    /**
     * A push message arrived from this sender, its fields in {@code data}.
     */
    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        onMessageReceived(data.getString("from"), data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
