/*
 * Sets the two API fields of a NewAdActivity under Dagger's MembersInjector contract, using the
 * Providers held since construction. Each injectMembers call asks the classified-ad Provider first
 * and then the user Provider, once each, so every injection gets whatever the Providers return at
 * that moment. The static helpers each set a single field from any Provider they are given, with
 * no injector instance needed.
 */
package eu.dalbetix.app.portal.ui.activity;

import dagger.MembersInjector;

import eu.dalbetix.sdk.api.ITClassifiedAdApi;
import eu.dalbetix.sdk.api.ITUserApi;

import javax.inject.Provider;

public final class NewAdActivity_MembersInjector implements MembersInjector<NewAdActivity> {
	private final Provider<ITClassifiedAdApi> mClassifiedAdApiProvider;
	private final Provider<ITUserApi> mUserApiProvider;

	public NewAdActivity_MembersInjector(
			Provider<ITClassifiedAdApi> mClassifiedAdApiProvider,
			Provider<ITUserApi> mUserApiProvider) {
		assert mClassifiedAdApiProvider != null;
		this.mClassifiedAdApiProvider = mClassifiedAdApiProvider;
		assert mUserApiProvider != null;
		this.mUserApiProvider = mUserApiProvider;
	}

	public static MembersInjector<NewAdActivity> create(
			Provider<ITClassifiedAdApi> mClassifiedAdApiProvider,
			Provider<ITUserApi> mUserApiProvider) {
		return new NewAdActivity_MembersInjector(mClassifiedAdApiProvider,
				mUserApiProvider);
	}

	@Override
	public void injectMembers(NewAdActivity instance) {
		// A null target is rejected before either Provider is asked for a value.
		if (instance == null) {
			throw new NullPointerException(
					"Cannot inject members into a null reference");
		}
		instance.mClassifiedAdApi = mClassifiedAdApiProvider.get();
		instance.mUserApi = mUserApiProvider.get();
	}

	public static void injectMClassifiedAdApi(NewAdActivity instance,
			Provider<ITClassifiedAdApi> mClassifiedAdApiProvider) {
		instance.mClassifiedAdApi = mClassifiedAdApiProvider.get();
	}

	public static void injectMUserApi(NewAdActivity instance,
			Provider<ITUserApi> mUserApiProvider) {
		instance.mUserApi = mUserApiProvider.get();
	}
}
