package eu.dalbetix.app.portal.util.di;

import dagger.Provides;

import eu.dalbetix.app.portal.App;

import javax.inject.Singleton;

/**
 * Provides the application, which the API accesses are built from.
 */
@dagger.Module
public class AppModule {

    private final App mApp;

    public AppModule(App app) {
        mApp = app;
    }

    @Provides
    @Singleton
    App providesApplication() {
        return mApp;
    }
}
