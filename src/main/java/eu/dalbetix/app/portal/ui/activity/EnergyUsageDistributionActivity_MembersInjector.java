/*
 * Fills the two injected API fields of EnergyUsageDistributionActivity from the providers given at
 * construction. Each injection calls the matching provider's get once per field, so whether the
 * activity shares an instance with other users depends on the provider.
 */
package eu.dalbetix.app.portal.ui.activity;

import dagger.MembersInjector;

import eu.dalbetix.sdk.api.ITActivityApi;
import eu.dalbetix.sdk.api.ITDataApi;

import javax.inject.Provider;

public final class EnergyUsageDistributionActivity_MembersInjector implements MembersInjector<EnergyUsageDistributionActivity> {
  private final Provider<ITActivityApi> mActivityApiProvider;

  private final Provider<ITDataApi> mDataApiProvider;

  public EnergyUsageDistributionActivity_MembersInjector(
      Provider<ITActivityApi> mActivityApiProvider, Provider<ITDataApi> mDataApiProvider) {
    // These asserts run only when Java assertions are enabled; with them off, a null provider is
    // stored and fails with a NullPointerException when injection first calls it.
    assert mActivityApiProvider != null;
    this.mActivityApiProvider = mActivityApiProvider;
    assert mDataApiProvider != null;
    this.mDataApiProvider = mDataApiProvider;
  }

  public static MembersInjector<EnergyUsageDistributionActivity> create(
      Provider<ITActivityApi> mActivityApiProvider, Provider<ITDataApi> mDataApiProvider) {
    return new EnergyUsageDistributionActivity_MembersInjector(
        mActivityApiProvider, mDataApiProvider);
  }

  @Override
  public void injectMembers(EnergyUsageDistributionActivity instance) {
    // Rejects a null activity with a message before either provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mActivityApi = mActivityApiProvider.get();
    instance.mDataApi = mDataApiProvider.get();
  }

  /**
   * Sets only this one field, so a caller can inject the fields separately from injectMembers.
   */
  public static void injectMActivityApi(
      EnergyUsageDistributionActivity instance, Provider<ITActivityApi> mActivityApiProvider) {
    instance.mActivityApi = mActivityApiProvider.get();
  }

  public static void injectMDataApi(
      EnergyUsageDistributionActivity instance, Provider<ITDataApi> mDataApiProvider) {
    instance.mDataApi = mDataApiProvider.get();
  }
}
