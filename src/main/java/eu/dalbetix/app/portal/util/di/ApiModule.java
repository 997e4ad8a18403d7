/*
 * Tells Dagger how to build the nine SDK API clients the app injects, each constructed from the
 * App instance. @Singleton scopes each binding, so a component holding this module hands out one
 * shared client per type instead of a new one per injection.
 */
package eu.dalbetix.app.portal.util.di;

import dagger.Provides;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.sdk.api.ITActivityApi;
import eu.dalbetix.sdk.api.ITClassifiedAdApi;
import eu.dalbetix.sdk.api.ITContactApi;
import eu.dalbetix.sdk.api.ITDataApi;
import eu.dalbetix.sdk.api.ITNewsApi;
import eu.dalbetix.sdk.api.ITNotificationApi;
import eu.dalbetix.sdk.api.ITPartApi;
import eu.dalbetix.sdk.api.ITStreamApi;
import eu.dalbetix.sdk.api.ITUserApi;

import javax.inject.Singleton;

/**
 * Provides several API accesses.
 */
@dagger.Module
public class ApiModule {

    /**
     * Every method here takes App as its only dependency, so App must be bound in the component's
     * graph.
     */
    @Provides
    @Singleton
    ITActivityApi provideActivityApi(App app) {
        return new ITActivityApi(app);
    }

    @Provides
    @Singleton
    ITClassifiedAdApi provideClassifiedAdApi(App app) {
        return new ITClassifiedAdApi(app);
    }

    @Provides
    @Singleton
    ITContactApi provideContactApi(App app) {
        return new ITContactApi(app);
    }

    @Provides
    @Singleton
    ITDataApi provideDataApi(App app) {
        return new ITDataApi(app);
    }

    @Provides
    @Singleton
    ITNotificationApi provideNotificationApi(App app) {
        return new ITNotificationApi(app);
    }

    @Provides
    @Singleton
    ITNewsApi provideNewsApi(App app) {
        return new ITNewsApi(app);
    }

    @Provides
    @Singleton
    ITPartApi providePartApi(App app) {
        return new ITPartApi(app);
    }

    @Provides
    @Singleton
    ITStreamApi provideStreamApi(App app) {
        return new ITStreamApi(app);
    }

    @Provides
    @Singleton
    ITUserApi provideUserApi(App app) {
        return new ITUserApi(app);
    }

}
