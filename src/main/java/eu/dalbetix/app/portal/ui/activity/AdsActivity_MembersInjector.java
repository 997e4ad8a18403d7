/*
 * Implements Dagger's MembersInjector for AdsActivity. It holds one provider per injected field
 * and, in injectMembers, sets both fields from the providers' get(). The static create factory
 * builds it, and the two static methods each set a single field from a given provider. Whether
 * get() returns a new or a shared instance depends on the provider.
 */
package eu.dalbetix.app.portal.ui.activity;

import dagger.MembersInjector;

import eu.dalbetix.sdk.api.ITClassifiedAdApi;
import eu.dalbetix.sdk.api.ITUserApi;

import javax.inject.Provider;

public final class AdsActivity_MembersInjector implements MembersInjector<AdsActivity> {
  private final Provider<ITClassifiedAdApi> mClassifiedAdApiProvider;
  private final Provider<ITUserApi> mUserApiProvider;

  public AdsActivity_MembersInjector(
      Provider<ITClassifiedAdApi> mClassifiedAdApiProvider,
      Provider<ITUserApi> mUserApiProvider) {
    // These asserts run only when assertions are enabled. Otherwise a null provider is accepted
    // here and fails later, when injectMembers calls get().
    assert mClassifiedAdApiProvider != null;
    this.mClassifiedAdApiProvider = mClassifiedAdApiProvider;
    assert mUserApiProvider != null;
    this.mUserApiProvider = mUserApiProvider;
  }

  public static MembersInjector<AdsActivity> create(
      Provider<ITClassifiedAdApi> mClassifiedAdApiProvider,
      Provider<ITUserApi> mUserApiProvider) {
    return new AdsActivity_MembersInjector(mClassifiedAdApiProvider, mUserApiProvider);
  }

  @Override
  public void injectMembers(AdsActivity instance) {
    // A null activity is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mClassifiedAdApi = mClassifiedAdApiProvider.get();
    instance.mUserApi = mUserApiProvider.get();
  }

  public static void injectMClassifiedAdApi(
      AdsActivity instance, Provider<ITClassifiedAdApi> mClassifiedAdApiProvider) {
    instance.mClassifiedAdApi = mClassifiedAdApiProvider.get();
  }

  public static void injectMUserApi(AdsActivity instance, Provider<ITUserApi> mUserApiProvider) {
    instance.mUserApi = mUserApiProvider.get();
  }
}
