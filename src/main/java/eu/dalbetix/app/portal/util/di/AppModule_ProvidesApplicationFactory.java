package eu.dalbetix.app.portal.util.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.dalbetix.app.portal.App;

/**
 * Gives the App held by the module.
 */
public final class AppModule_ProvidesApplicationFactory implements Factory<App> {
  private final AppModule module;

  public AppModule_ProvidesApplicationFactory(AppModule module) {  
    // Checks the required argument when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public App get() {  
    // Rejects a null result because the provider method is not marked @Nullable.
    return Preconditions.checkNotNull(
        module.providesApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<App> create(AppModule module) {  
    return new AppModule_ProvidesApplicationFactory(module);
  }
}
