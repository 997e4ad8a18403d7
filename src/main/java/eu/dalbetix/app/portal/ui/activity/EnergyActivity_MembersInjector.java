/*
 * Fills EnergyActivity's four API fields (activity, data, stream and user) from one provider each.
 * The instance form writes all four fields in a single call. The static methods each set one field
 * on their own.
 */
package eu.dalbetix.app.portal.ui.activity;

import dagger.MembersInjector;

import eu.dalbetix.sdk.api.ITActivityApi;
import eu.dalbetix.sdk.api.ITDataApi;
import eu.dalbetix.sdk.api.ITStreamApi;
import eu.dalbetix.sdk.api.ITUserApi;

import javax.inject.Provider;

public final class EnergyActivity_MembersInjector implements MembersInjector<EnergyActivity> {
  private final Provider<ITActivityApi> mActivityApiProvider;

  private final Provider<ITDataApi> mDataApiProvider;

  private final Provider<ITStreamApi> mStreamApiProvider;

  private final Provider<ITUserApi> mUserApiProvider;

  /**
   * Each provider is asserted non-null before it is stored, which takes effect only when
   * assertions are enabled. Otherwise a null provider surfaces later, as an exception inside
   * injectMembers.
   */
  public EnergyActivity_MembersInjector(
      Provider<ITActivityApi> mActivityApiProvider,
      Provider<ITDataApi> mDataApiProvider,
      Provider<ITStreamApi> mStreamApiProvider,
      Provider<ITUserApi> mUserApiProvider) {
    assert mActivityApiProvider != null;
    this.mActivityApiProvider = mActivityApiProvider;
    assert mDataApiProvider != null;
    this.mDataApiProvider = mDataApiProvider;
    assert mStreamApiProvider != null;
    this.mStreamApiProvider = mStreamApiProvider;
    assert mUserApiProvider != null;
    this.mUserApiProvider = mUserApiProvider;
  }

  public static MembersInjector<EnergyActivity> create(
      Provider<ITActivityApi> mActivityApiProvider,
      Provider<ITDataApi> mDataApiProvider,
      Provider<ITStreamApi> mStreamApiProvider,
      Provider<ITUserApi> mUserApiProvider) {
    return new EnergyActivity_MembersInjector(
        mActivityApiProvider, mDataApiProvider, mStreamApiProvider, mUserApiProvider);
  }

  @Override
  public void injectMembers(EnergyActivity instance) {
    // A null target is rejected before any field is touched, so no partial injection happens.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is called once per injection, in declaration order, and each field gets
    // whatever its provider returns.
    instance.mActivityApi = mActivityApiProvider.get();
    instance.mDataApi = mDataApiProvider.get();
    instance.mStreamApi = mStreamApiProvider.get();
    instance.mUserApi = mUserApiProvider.get();
  }

  /**
   * Unlike injectMembers, this and the other static setters do no null check on the instance, so a
   * null target fails only when the field is written.
   */
  public static void injectMActivityApi(
      EnergyActivity instance, Provider<ITActivityApi> mActivityApiProvider) {
    instance.mActivityApi = mActivityApiProvider.get();
  }

  public static void injectMDataApi(EnergyActivity instance, Provider<ITDataApi> mDataApiProvider) {
    instance.mDataApi = mDataApiProvider.get();
  }

  public static void injectMStreamApi(
      EnergyActivity instance, Provider<ITStreamApi> mStreamApiProvider) {
    instance.mStreamApi = mStreamApiProvider.get();
  }

  public static void injectMUserApi(EnergyActivity instance, Provider<ITUserApi> mUserApiProvider) {
    instance.mUserApi = mUserApiProvider.get();
  }
}
