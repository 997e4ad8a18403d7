/*
 * Dagger member injector that fills the news API field of DashboardNewsFragment from a provider,
 * with one provider lookup for each injection.
 */
package eu.dalbetix.app.portal.ui.fragment;

import dagger.MembersInjector;

import eu.dalbetix.sdk.api.ITNewsApi;

import javax.inject.Provider;

public final class DashboardNewsFragment_MembersInjector implements MembersInjector<DashboardNewsFragment> {
  private final Provider<ITNewsApi> mNewsApiProvider;

  public DashboardNewsFragment_MembersInjector(Provider<ITNewsApi> mNewsApiProvider) {  
    assert mNewsApiProvider != null;
    this.mNewsApiProvider = mNewsApiProvider;
  }

  public static MembersInjector<DashboardNewsFragment> create(Provider<ITNewsApi> mNewsApiProvider) {  
      return new DashboardNewsFragment_MembersInjector(mNewsApiProvider);
  }

  @Override
  public void injectMembers(DashboardNewsFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The null check above turns a null instance into a clear exception before any field write.
    instance.mNewsApi = mNewsApiProvider.get();
  }

  /**
   * This static variant has no null check, so a null instance throws when the field is written.
   */
  public static void injectMNewsApi(DashboardNewsFragment instance, Provider<ITNewsApi> mNewsApiProvider) {  
    instance.mNewsApi = mNewsApiProvider.get();
  }
}
