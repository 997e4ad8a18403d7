/*
 * Downloads a remote version file on the IntentService worker thread, reads the integer stored
 * under a subclass-supplied key, and compares it with the installed app's versionCode. When the
 * remote value is higher, an ACTION_UPDATE_AVAILABLE intent goes out through
 * LocalBroadcastManager, so only receivers registered in this process get it. Subclasses supply
 * the file URL and the property key. Network, read and package lookup failures are logged and end
 * the run with no broadcast.
 */
package eu.dalbetix.sdk.internal.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class ITPUpdateCheckerService extends IntentService {
    
    private static final String TAG = "ITPUpdateCheckerService";
    public static final String ACTION_UPDATE_AVAILABLE = "ACTION_UPDATE_AVAILABLE";
    
    
    /**
     * Constructor
     */
    public ITPUpdateCheckerService() {
        super("ITPUpdateCheckerService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {

        String url = getVersionFileUrl();
        // A null or empty URL skips the network work and only logs a warning.
        if (!TextUtils.isEmpty(url)) {
            HttpURLConnection urlConnection = null;
            try {
                URL updateUrl = new URL(url);
                
                urlConnection = (HttpURLConnection) updateUrl.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                
                BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    // Lines are joined again with '\n' so getLatestVersionCode can split the text
                    // back into lines.
                    total.append(line).append('\n');
                }
                r.close();
                in.close();
                
                // A missing key or a value that won't parse gives 0, which is below any positive
                // installed versionCode, so nothing is broadcast.
                int latestVersionCode = getLatestVersionCode(total.toString());
                int currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        
                // Example: installed 12 and file 13 sends the broadcast; 13 against 13 sends
                // nothing.
                if (currentVersionCode < latestVersionCode) {
                    Intent updateAvailableIntent = new Intent(ACTION_UPDATE_AVAILABLE);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(updateAvailableIntent);
                }
            } catch (IOException | PackageManager.NameNotFoundException e) {
                Log.w(TAG, e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        } else {
            Log.w(TAG, "No URL has been provided");
        }
        
        stopSelf();
    }
    
    /**
     * The first line starting with the key is used; for "version=42", splitting on '=' gives
     * "version" and "42", and the trimmed 42 is returned. Only the text between the first and
     * second '=' counts.
     */
    private int getLatestVersionCode(String config) {
        int versionCode = 0;
        
        String key = getVersionPropertyKey();
        String[] split = config.split("\n");
        for (String line : split) {
            if (line.startsWith(key)) {
                String[] pair = line.split("=");
                if (pair.length > 1) {
                    String stringVersionCode = pair[1].trim();
                    try {
                        versionCode = Integer.parseInt(stringVersionCode);
                    } catch (NumberFormatException e) {
                        // do nothing
                    }
                }
                
                // The scan stops at the first matching line even when its value is absent or
                // invalid, leaving 0.
                break;
            }
        }
        return versionCode;
    }
    
    protected abstract String getVersionFileUrl();
    protected abstract String getVersionPropertyKey();
}
