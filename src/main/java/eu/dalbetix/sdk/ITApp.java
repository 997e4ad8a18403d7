package eu.dalbetix.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.activeandroid.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Base application class of the SDK, holding the configuration read from a raw resource
 */
public abstract class ITApp extends Application {

    private static ITApp sInstance;

    private Bundle mConfig;

    /**
     * The running application, set in {@link #onCreate()}
     *
     * @return the application, as an {@link ITApp}
     */
    public static ITApp getInstance() {
        return sInstance;
    }

    /**
     * Obtain the application from any context
     *
     * @param context the context
     * @return the application, as an {@link ITApp}
     */
    public static ITApp getInstance(Context context) {
        return (ITApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /**
     * Id of the raw resource holding the configuration, in the {@link Properties} file format
     *
     * @return a raw resource id
     */
    public abstract int getConfigFileResId();

    /**
     * Get the configuration, read from {@link #getConfigFileResId()} on first use
     *
     * @return the configuration keys and their values
     */
    public synchronized Bundle getConfig() {
        if (mConfig == null) {
            mConfig = new Bundle();
            Properties properties = new Properties();
            try {
                InputStream in = getResources().openRawResource(getConfigFileResId());
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                Log.e(getClass().getCanonicalName(), "Cannot read the configuration", e);
            }
            for (String key : properties.stringPropertyNames()) {
                mConfig.putString(key, properties.getProperty(key));
            }
        }
        return mConfig;
    }

    /**
     * Database configuration with the given name and version
     *
     * @param name the database name
     * @param version the database version
     * @return a configuration builder
     */
    protected Configuration.Builder getDefaultDbConfigurationBuilder(String name, int version) {
        return new Configuration.Builder(this)
                .setDatabaseName(name)
                .setDatabaseVersion(version);
    }
}
