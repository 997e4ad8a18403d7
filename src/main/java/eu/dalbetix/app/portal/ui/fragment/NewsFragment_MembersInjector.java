/*
 * Sets the news API field of a NewsFragment from a Dagger provider. This is done either through
 * injectMembers using the stored provider or through the static injectMNewsApi using a provider
 * passed in.
 */
package eu.dalbetix.app.portal.ui.fragment;

import dagger.MembersInjector;

import eu.dalbetix.sdk.api.ITNewsApi;

import javax.inject.Provider;

public final class NewsFragment_MembersInjector implements MembersInjector<NewsFragment> {
    private final Provider<ITNewsApi> mNewsApiProvider;

    public NewsFragment_MembersInjector(Provider<ITNewsApi> mNewsApiProvider) {
        assert mNewsApiProvider != null;
        this.mNewsApiProvider = mNewsApiProvider;
    }

    public static MembersInjector<NewsFragment> create(Provider<ITNewsApi> mNewsApiProvider) {
        return new NewsFragment_MembersInjector(mNewsApiProvider);
    }

    @Override
    public void injectMembers(NewsFragment instance) {
        // A null fragment raises NullPointerException; otherwise the value from the provider's
        // get() is assigned directly to the package-visible field.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.mNewsApi = mNewsApiProvider.get();
        }
    }

    public static void injectMNewsApi(NewsFragment instance, Provider<ITNewsApi> mNewsApiProvider) {
        instance.mNewsApi = mNewsApiProvider.get();
    }
}
