/*
 * Abstract application base that requires subclasses to supply a non-null analytics tracker. It
 * builds the ActiveAndroid database configuration from the given name and version, with
 * ITPMapSerializer registered as an extra type serializer.
 */
package eu.dalbetix.sdk.internal;

import android.support.annotation.NonNull;

import com.activeandroid.Configuration;
import com.google.android.gms.analytics.Tracker;

import eu.dalbetix.sdk.ITApp;
import eu.dalbetix.sdk.internal.util.ITPMapSerializer;

/**
 * Base application class providing an analytics tracker and a database configuration
 */
public abstract class ITPApp extends ITApp {

    @NonNull
    public abstract Tracker getDefaultTracker();

    @Override
    protected Configuration.Builder getDefaultDbConfigurationBuilder(String name, int version) {
        return new Configuration.Builder(this)
                .setDatabaseName(name)
                .setDatabaseVersion(version)
                .addTypeSerializer(ITPMapSerializer.class);
    }
}
