/*
 * Dagger member injector that fills the API field of DashboardAdsFragment from a provider, with a
 * fresh provider lookup for each injection.
 */
package eu.dalbetix.app.portal.ui.fragment;

import dagger.MembersInjector;

import eu.dalbetix.sdk.api.ITClassifiedAdApi;

import javax.inject.Provider;

public final class DashboardAdsFragment_MembersInjector implements MembersInjector<DashboardAdsFragment> {
  private final Provider<ITClassifiedAdApi> mClassifiedAdApiProvider;

  public DashboardAdsFragment_MembersInjector(Provider<ITClassifiedAdApi> mClassifiedAdApiProvider) {  
    assert mClassifiedAdApiProvider != null;
    this.mClassifiedAdApiProvider = mClassifiedAdApiProvider;
  }

  public static MembersInjector<DashboardAdsFragment> create(Provider<ITClassifiedAdApi> mClassifiedAdApiProvider) {  
      return new DashboardAdsFragment_MembersInjector(mClassifiedAdApiProvider);
  }

  @Override
  public void injectMembers(DashboardAdsFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A null instance is rejected above, so an injection never fails halfway with a partly set
    // fragment.
    instance.mClassifiedAdApi = mClassifiedAdApiProvider.get();
  }

  /**
   * This static form skips the null check, so a null instance throws when the field is written.
   */
  public static void injectMClassifiedAdApi(DashboardAdsFragment instance, Provider<ITClassifiedAdApi> mClassifiedAdApiProvider) {  
    instance.mClassifiedAdApi = mClassifiedAdApiProvider.get();
  }
}
