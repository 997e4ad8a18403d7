/*
 * Produces ITNotificationApi for Dagger by asking appProvider for the App and passing it to
 * ApiModule.provideNotificationApi.
 */
package eu.dalbetix.app.portal.util.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.sdk.api.ITNotificationApi;

import javax.inject.Provider;

public final class ApiModule_ProvideNotificationApiFactory implements Factory<ITNotificationApi> {
  private final ApiModule module;
  private final Provider<App> appProvider;

  public ApiModule_ProvideNotificationApiFactory(ApiModule module, Provider<App> appProvider) {  
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public ITNotificationApi get() {  
    // Each get() calls the module method anew, so the @Singleton caching is not done here; a null
    // result throws NullPointerException with the given message.
    return Preconditions.checkNotNull(
        module.provideNotificationApi(appProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ITNotificationApi> create(ApiModule module, Provider<App> appProvider) {  
    return new ApiModule_ProvideNotificationApiFactory(module, appProvider);
  }
}
