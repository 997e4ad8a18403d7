/*
 * Fills the injected API field of AdsFilterFragment from a Provider. create wraps the provider in
 * an injector, and injectMembers sets the field on a non-null fragment. The static
 * injectMClassifiedAdApi does the same assignment without the null check. Each call asks the
 * provider for a value again.
 */
package eu.dalbetix.app.portal.ui.fragment;

import dagger.MembersInjector;

import eu.dalbetix.sdk.api.ITClassifiedAdApi;

import javax.inject.Provider;

public final class AdsFilterFragment_MembersInjector implements MembersInjector<AdsFilterFragment> {
  private final Provider<ITClassifiedAdApi> mClassifiedAdApiProvider;

  public AdsFilterFragment_MembersInjector(Provider<ITClassifiedAdApi> mClassifiedAdApiProvider) {  
    // Checked only when Java assertions are enabled; otherwise a null provider fails later, in the
    // first get().
    assert mClassifiedAdApiProvider != null;
    this.mClassifiedAdApiProvider = mClassifiedAdApiProvider;
  }

  public static MembersInjector<AdsFilterFragment> create(Provider<ITClassifiedAdApi> mClassifiedAdApiProvider) {  
      return new AdsFilterFragment_MembersInjector(mClassifiedAdApiProvider);
  }

  @Override
  public void injectMembers(AdsFilterFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Throws if the provider's get() throws, and leaves the field unchanged.
    instance.mClassifiedAdApi = mClassifiedAdApiProvider.get();
  }

  public static void injectMClassifiedAdApi(AdsFilterFragment instance, Provider<ITClassifiedAdApi> mClassifiedAdApiProvider) {  
    // A null instance leads to a NullPointerException on the assignment, with no message.
    instance.mClassifiedAdApi = mClassifiedAdApiProvider.get();
  }
}
