// Stand-in for Google Play services' GcmReceiver: hands a push broadcast
// (com.google.android.c2dm.intent.RECEIVE) to the app's service declared with that action, with the
// same extras.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.List;

/**
 * Receives push broadcasts and starts the app's listener service with them.
 */
public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent.getAction()).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(service, 0);
        if (services.isEmpty()) {
            Log.w(GcmReceiver.class.getCanonicalName(), "No service for " + intent.getAction());
            return;
        }
        ServiceInfo info = services.get(0).serviceInfo;
        service.setClassName(info.packageName, info.name);
        service.putExtras(intent);
        context.startService(service);
    }
}
