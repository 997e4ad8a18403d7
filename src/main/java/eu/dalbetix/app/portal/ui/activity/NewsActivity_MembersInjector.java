/*
 * Sets the mNewsApi field of a NewsActivity under Dagger's MembersInjector contract, asking the
 * Provider held since construction on each injectMembers call and rejecting a null target first.
 * The static injectMNewsApi sets the same field from any Provider it is given, with no injector
 * instance.
 */
package eu.dalbetix.app.portal.ui.activity;

import dagger.MembersInjector;

import eu.dalbetix.sdk.api.ITNewsApi;

import javax.inject.Provider;

public final class NewsActivity_MembersInjector implements MembersInjector<NewsActivity> {
	private final Provider<ITNewsApi> mNewsApiProvider;

	public NewsActivity_MembersInjector(
			Provider<ITNewsApi> mNewsApiProvider) {
		assert mNewsApiProvider != null;
		this.mNewsApiProvider = mNewsApiProvider;
	}

	public static MembersInjector<NewsActivity> create(
			Provider<ITNewsApi> mNewsApiProvider) {
		return new NewsActivity_MembersInjector(mNewsApiProvider);
	}

	@Override
	public void injectMembers(NewsActivity instance) {
		if (instance == null) {
			throw new NullPointerException(
					"Cannot inject members into a null reference");
		}
		instance.mNewsApi = mNewsApiProvider.get();
	}

	public static void injectMNewsApi(NewsActivity instance,
			Provider<ITNewsApi> mNewsApiProvider) {
		instance.mNewsApi = mNewsApiProvider.get();
	}
}
