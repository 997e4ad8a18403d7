/*
 * Sets the mNotificationApi field of a MainActivity under Dagger's MembersInjector contract,
 * asking the Provider held since construction for a value on each injectMembers call. The create
 * factory only wraps the constructor. The static injectMNotificationApi sets the same field from
 * any Provider it is given, with no injector instance needed.
 */
package eu.dalbetix.app.portal.ui.activity;

import dagger.MembersInjector;

import eu.dalbetix.sdk.api.ITNotificationApi;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
	private final Provider<ITNotificationApi> mNotificationApiProvider;

	public MainActivity_MembersInjector(
			Provider<ITNotificationApi> mNotificationApiProvider) {
		assert mNotificationApiProvider != null;
		this.mNotificationApiProvider = mNotificationApiProvider;
	}

	public static MembersInjector<MainActivity> create(
			Provider<ITNotificationApi> mNotificationApiProvider) {
		return new MainActivity_MembersInjector(mNotificationApiProvider);
	}

	@Override
	public void injectMembers(MainActivity instance) {
		// A null target is rejected with a NullPointerException before the Provider is asked for
		// anything.
		if (instance == null) {
			throw new NullPointerException(
					"Cannot inject members into a null reference");
		}
		instance.mNotificationApi = mNotificationApiProvider.get();
	}

	public static void injectMNotificationApi(MainActivity instance,
			Provider<ITNotificationApi> mNotificationApiProvider) {
		instance.mNotificationApi = mNotificationApiProvider.get();
	}
}
