/*
 * Sets up the application process: on creation it opens the local ActiveAndroid database, gives
 * the Universal Image Loader singleton its default settings, builds the Dagger component with the
 * app and API modules, installs ITPUncaughtExceptionHandler as the default handler for uncaught
 * exceptions, and starts Crashlytics through Fabric. Other parts of the app reach shared services
 * through getDependencyComponent and the analytics tracker, which is created on first use.
 */
package eu.dalbetix.app.portal;

import android.support.annotation.NonNull;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import eu.dalbetix.app.portal.util.di.ApiModule;
import eu.dalbetix.app.portal.util.di.AppModule;
import eu.dalbetix.app.portal.util.di.DaggerDependencyComponent;
import eu.dalbetix.app.portal.util.di.DependencyComponent;
import eu.dalbetix.sdk.internal.ITPApp;
import eu.dalbetix.sdk.internal.util.ITPUncaughtExceptionHandler;

import io.fabric.sdk.android.Fabric;

public class App extends ITPApp {

    public static final String PREF_FILE_NAME = "MesServices.prefs";

    /**
     * Null until onCreate has run, so getDependencyComponent must not be called before then.
     */
    private DependencyComponent mDependencyComponent;

    /**
     * Changing DB_NAME makes ActiveAndroid open a different database file.
     */
    private static final String DB_NAME = "IntentPortal.db";
    private static final int DB_VERSION = 1;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // Init database
        Configuration dbConfiguration = getDefaultDbConfigurationBuilder(DB_NAME, DB_VERSION).create();
        ActiveAndroid.initialize(dbConfiguration);

        // Init image loader
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Init dependency component
        mDependencyComponent = DaggerDependencyComponent.builder()
                .appModule(new AppModule(this))
                .apiModule(new ApiModule())
                .build();

        // Init crash handler
        Thread.setDefaultUncaughtExceptionHandler(new ITPUncaughtExceptionHandler(this));

        // Init Fabric / Crashlytics
        Fabric.with(this, new Crashlytics());
    }

    public DependencyComponent getDependencyComponent() {
        return mDependencyComponent;
    }

    @Override
    public int getConfigFileResId() {
        return R.raw.config_release;
    }

    @NonNull
    @Override
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
