/*
 * Fills AdsFragment's two injected API fields from providers. injectMembers rejects a null
 * fragment with NullPointerException and sets both fields, while the two static methods each set
 * one field.
 */
package eu.dalbetix.app.portal.ui.fragment;

import dagger.MembersInjector;

import eu.dalbetix.sdk.api.ITClassifiedAdApi;
import eu.dalbetix.sdk.api.ITUserApi;

import javax.inject.Provider;

public final class AdsFragment_MembersInjector implements MembersInjector<AdsFragment> {
  private final Provider<ITClassifiedAdApi> mClassifiedAdApiProvider;
  private final Provider<ITUserApi> mUserApiProvider;

  public AdsFragment_MembersInjector(
      Provider<ITClassifiedAdApi> mClassifiedAdApiProvider, Provider<ITUserApi> mUserApiProvider) {
    // These null checks run only when Java assertions are enabled.
    assert mClassifiedAdApiProvider != null;
    this.mClassifiedAdApiProvider = mClassifiedAdApiProvider;
    assert mUserApiProvider != null;
    this.mUserApiProvider = mUserApiProvider;
  }

  public static MembersInjector<AdsFragment> create(
      Provider<ITClassifiedAdApi> mClassifiedAdApiProvider, Provider<ITUserApi> mUserApiProvider) {
    return new AdsFragment_MembersInjector(mClassifiedAdApiProvider, mUserApiProvider);
  }

  @Override
  public void injectMembers(AdsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() on the provider, so whether the fragment receives a new or a
    // shared instance depends on the provider.
    instance.mClassifiedAdApi = mClassifiedAdApiProvider.get();
    instance.mUserApi = mUserApiProvider.get();
  }

  public static void injectMClassifiedAdApi(
      AdsFragment instance, Provider<ITClassifiedAdApi> mClassifiedAdApiProvider) {
    instance.mClassifiedAdApi = mClassifiedAdApiProvider.get();
  }

  public static void injectMUserApi(AdsFragment instance, Provider<ITUserApi> mUserApiProvider) {
    instance.mUserApi = mUserApiProvider.get();
  }
}
