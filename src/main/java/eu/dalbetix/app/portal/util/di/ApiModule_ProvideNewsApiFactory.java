/*
 * Produces ITNewsApi for Dagger by fetching the App from appProvider and handing it to
 * ApiModule.provideNewsApi.
 */
package eu.dalbetix.app.portal.util.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.sdk.api.ITNewsApi;

import javax.inject.Provider;

public final class ApiModule_ProvideNewsApiFactory implements Factory<ITNewsApi> {
  private final ApiModule module;
  private final Provider<App> appProvider;

  public ApiModule_ProvideNewsApiFactory(ApiModule module, Provider<App> appProvider) {  
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public ITNewsApi get() {  
    // Every get() calls the module method again, so the @Singleton caching happens elsewhere; a
    // null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideNewsApi(appProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ITNewsApi> create(ApiModule module, Provider<App> appProvider) {  
    return new ApiModule_ProvideNewsApiFactory(module, appProvider);
  }
}
