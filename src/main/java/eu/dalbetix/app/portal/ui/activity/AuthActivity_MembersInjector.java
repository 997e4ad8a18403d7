/*
 * Sets AuthActivity's mUserApi field by calling the provider once for each injection.
 */
package eu.dalbetix.app.portal.ui.activity;

import dagger.MembersInjector;

import eu.dalbetix.sdk.api.ITUserApi;

import javax.inject.Provider;

public final class AuthActivity_MembersInjector implements MembersInjector<AuthActivity> {
  private final Provider<ITUserApi> mUserApiProvider;

  public AuthActivity_MembersInjector(Provider<ITUserApi> mUserApiProvider) {
    assert mUserApiProvider != null;
    this.mUserApiProvider = mUserApiProvider;
  }

  public static MembersInjector<AuthActivity> create(Provider<ITUserApi> mUserApiProvider) {
    return new AuthActivity_MembersInjector(mUserApiProvider);
  }

  @Override
  public void injectMembers(AuthActivity instance) {
    // A null target fails at once; the constructor's assert only checks anything when assertions
    // are enabled.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mUserApi = mUserApiProvider.get();
  }

  /**
   * Static form that sets the field directly, without the null check on the instance.
   */
  public static void injectMUserApi(AuthActivity instance, Provider<ITUserApi> mUserApiProvider) {
    instance.mUserApi = mUserApiProvider.get();
  }
}
