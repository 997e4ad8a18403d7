/*
 * Builds and holds the object graph for the screens listed in DependencyComponent. A Builder
 * collects an AppModule, which is required, and an ApiModule, which gets a default if not set. The
 * private constructor hands the Builder to initialize, which wires every provider and members
 * injector once. Each API provider wraps a module factory that depends on the shared App provider,
 * and DoubleCheck makes each one create its instance lazily and reuse it for every injector that
 * holds it. The inject methods only delegate to the matching members injector, and components
 * built by separate Builders share no instances.
 */
package eu.dalbetix.app.portal.util.di;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.app.portal.ui.activity.AdsActivity;
import eu.dalbetix.app.portal.ui.activity.AdsActivity_MembersInjector;
import eu.dalbetix.app.portal.ui.activity.AuthActivity;
import eu.dalbetix.app.portal.ui.activity.AuthActivity_MembersInjector;
import eu.dalbetix.app.portal.ui.activity.ContactsActivity;
import eu.dalbetix.app.portal.ui.activity.ContactsActivity_MembersInjector;
import eu.dalbetix.app.portal.ui.activity.EnergyActivity;
import eu.dalbetix.app.portal.ui.activity.EnergyActivity_MembersInjector;
import eu.dalbetix.app.portal.ui.activity.EnergyUsageDistributionActivity;
import eu.dalbetix.app.portal.ui.activity.EnergyUsageDistributionActivity_MembersInjector;
import eu.dalbetix.app.portal.ui.activity.MainActivity;
import eu.dalbetix.app.portal.ui.activity.MainActivity_MembersInjector;
import eu.dalbetix.app.portal.ui.activity.NewAdActivity;
import eu.dalbetix.app.portal.ui.activity.NewAdActivity_MembersInjector;
import eu.dalbetix.app.portal.ui.activity.NewsActivity;
import eu.dalbetix.app.portal.ui.activity.NewsActivity_MembersInjector;
import eu.dalbetix.app.portal.ui.fragment.AdsFilterFragment;
import eu.dalbetix.app.portal.ui.fragment.AdsFilterFragment_MembersInjector;
import eu.dalbetix.app.portal.ui.fragment.AdsFragment;
import eu.dalbetix.app.portal.ui.fragment.AdsFragment_MembersInjector;
import eu.dalbetix.app.portal.ui.fragment.DashboardAdsFragment;
import eu.dalbetix.app.portal.ui.fragment.DashboardAdsFragment_MembersInjector;
import eu.dalbetix.app.portal.ui.fragment.DashboardNewsFragment;
import eu.dalbetix.app.portal.ui.fragment.DashboardNewsFragment_MembersInjector;
import eu.dalbetix.app.portal.ui.fragment.EnergyFragment;
import eu.dalbetix.app.portal.ui.fragment.EnergyFragment_MembersInjector;
import eu.dalbetix.app.portal.ui.fragment.NewsFragment;
import eu.dalbetix.app.portal.ui.fragment.NewsFragment_MembersInjector;
import eu.dalbetix.sdk.api.ITActivityApi;
import eu.dalbetix.sdk.api.ITClassifiedAdApi;
import eu.dalbetix.sdk.api.ITContactApi;
import eu.dalbetix.sdk.api.ITDataApi;
import eu.dalbetix.sdk.api.ITNewsApi;
import eu.dalbetix.sdk.api.ITNotificationApi;
import eu.dalbetix.sdk.api.ITPartApi;
import eu.dalbetix.sdk.api.ITStreamApi;
import eu.dalbetix.sdk.api.ITUserApi;

import javax.inject.Provider;

/**
 * Instances come only from builder().build(), and every field is assigned once in initialize and
 * not reassigned afterwards.
 */
public final class DaggerDependencyComponent implements DependencyComponent {
  /**
   * There is one members injector per injectable screen type; each holds the providers for that
   * screen's fields and is used only by the matching inject method.
   */
  private MembersInjector<DashboardAdsFragment> dashboardAdsFragmentMembersInjector;

  private MembersInjector<ContactsActivity> contactsActivityMembersInjector;

  private MembersInjector<AdsFilterFragment> adsFilterFragmentMembersInjector;

  private MembersInjector<DashboardNewsFragment> dashboardNewsFragmentMembersInjector;

  private MembersInjector<EnergyUsageDistributionActivity>
      energyUsageDistributionActivityMembersInjector;

  private MembersInjector<AuthActivity> authActivityMembersInjector;

  private MembersInjector<EnergyFragment> energyFragmentMembersInjector;

  private MembersInjector<NewsActivity> newsActivityMembersInjector;

  private MembersInjector<NewsFragment> newsFragmentMembersInjector;

  private MembersInjector<NewAdActivity> newAdActivityMembersInjector;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private MembersInjector<AdsFragment> adsFragmentMembersInjector;

  private MembersInjector<EnergyActivity> energyActivityMembersInjector;

  private MembersInjector<AdsActivity> adsActivityMembersInjector;

  /**
   * This is the root of the graph: every API factory below takes this provider, so initialize
   * assigns it first.
   */
  private Provider<App> providesApplicationProvider;

  /**
   * API providers are all wrapped in DoubleCheck, and the same provider object is handed to
   * several injectors, which is how different screens end up sharing one API instance.
   */
  private Provider<ITUserApi> provideUserApiProvider;

  private Provider<ITClassifiedAdApi> provideClassifiedAdApiProvider;

  private Provider<ITContactApi> provideContactApiProvider;

  private Provider<ITNewsApi> provideNewsApiProvider;

  private Provider<ITActivityApi> provideActivityApiProvider;

  private Provider<ITPartApi> providePartApiProvider;

  private Provider<ITDataApi> provideDataApiProvider;

  private Provider<ITNotificationApi> provideNotificationApiProvider;

  private Provider<ITStreamApi> provideStreamApiProvider;

  /**
   * The assert runs only when assertions are enabled; build always passes its own builder, so null
   * cannot arrive through it.
   */
  private DaggerDependencyComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * The returned Builder must receive an AppModule before build is called.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here, because each create call receives the provider field's value at the moment
   * of the call. For example, provideUserApiProvider is assigned before adsActivityMembersInjector
   * takes it; moving that assignment below would pass null to the injector's create call instead.
   */
  private void initialize(final Builder builder) {

    // Wrapping this in DoubleCheck gives one App per component, matching the @Singleton scope on
    // DependencyComponent.
    this.providesApplicationProvider =
        DoubleCheck.provider(AppModule_ProvidesApplicationFactory.create(builder.appModule));

    // The class ad and user APIs come first because the next three injectors need them:
    // AdsActivity and AdsFragment take both, and AdsFilterFragment takes the class ad provider.
    this.provideClassifiedAdApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideClassifiedAdApiFactory.create(
                builder.apiModule, providesApplicationProvider));

    this.provideUserApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideUserApiFactory.create(builder.apiModule, providesApplicationProvider));

    this.adsActivityMembersInjector =
        AdsActivity_MembersInjector.create(provideClassifiedAdApiProvider, provideUserApiProvider);

    this.adsFilterFragmentMembersInjector =
        AdsFilterFragment_MembersInjector.create(provideClassifiedAdApiProvider);

    this.adsFragmentMembersInjector =
        AdsFragment_MembersInjector.create(provideClassifiedAdApiProvider, provideUserApiProvider);

    this.authActivityMembersInjector = AuthActivity_MembersInjector.create(provideUserApiProvider);

    // Providers used by fewer screens are created just before the first injector that needs them;
    // for example, the contact API is created right before ContactsActivity's injector.
    this.provideContactApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideContactApiFactory.create(
                builder.apiModule, providesApplicationProvider));

    this.contactsActivityMembersInjector =
        ContactsActivity_MembersInjector.create(provideContactApiProvider);

    this.dashboardAdsFragmentMembersInjector =
        DashboardAdsFragment_MembersInjector.create(provideClassifiedAdApiProvider);

    this.provideNewsApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideNewsApiFactory.create(builder.apiModule, providesApplicationProvider));

    this.dashboardNewsFragmentMembersInjector =
        DashboardNewsFragment_MembersInjector.create(provideNewsApiProvider);

    // EnergyActivity's injector takes four providers, so the activity, data and stream APIs must
    // all be set before it, along with the user provider set earlier.
    this.provideActivityApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideActivityApiFactory.create(
                builder.apiModule, providesApplicationProvider));

    this.provideDataApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideDataApiFactory.create(builder.apiModule, providesApplicationProvider));

    this.provideStreamApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideStreamApiFactory.create(
                builder.apiModule, providesApplicationProvider));

    this.energyActivityMembersInjector =
        EnergyActivity_MembersInjector.create(
            provideActivityApiProvider,
            provideDataApiProvider,
            provideStreamApiProvider,
            provideUserApiProvider);

    // Only EnergyFragment uses the part API. It also reuses the stream and data providers created
    // for EnergyActivity, so both screens get the same instances.
    this.providePartApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvidePartApiFactory.create(builder.apiModule, providesApplicationProvider));

    this.energyFragmentMembersInjector =
        EnergyFragment_MembersInjector.create(
            providePartApiProvider, provideStreamApiProvider, provideDataApiProvider);

    this.energyUsageDistributionActivityMembersInjector =
        EnergyUsageDistributionActivity_MembersInjector.create(
            provideActivityApiProvider, provideDataApiProvider);

    // Only MainActivity's injector uses the notification API.
    this.provideNotificationApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideNotificationApiFactory.create(
                builder.apiModule, providesApplicationProvider));

    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(provideNotificationApiProvider);

    this.newAdActivityMembersInjector =
        NewAdActivity_MembersInjector.create(provideClassifiedAdApiProvider, provideUserApiProvider);

    this.newsActivityMembersInjector =
        NewsActivity_MembersInjector.create(provideNewsApiProvider);

    this.newsFragmentMembersInjector =
        NewsFragment_MembersInjector.create(provideNewsApiProvider);
  }

  /**
   * The first inject call that reaches a given DoubleCheck provider creates its instance, and
   * later calls on any screen reuse it.
   */
  @Override
  public void inject(AdsActivity adsActivity) {
    adsActivityMembersInjector.injectMembers(adsActivity);
  }

  @Override
  public void inject(AdsFilterFragment adsFilterFragment) {
    adsFilterFragmentMembersInjector.injectMembers(adsFilterFragment);
  }

  @Override
  public void inject(AdsFragment adsFragment) {
    adsFragmentMembersInjector.injectMembers(adsFragment);
  }

  @Override
  public void inject(AuthActivity authActivity) {
    authActivityMembersInjector.injectMembers(authActivity);
  }

  @Override
  public void inject(ContactsActivity contactsActivity) {
    contactsActivityMembersInjector.injectMembers(contactsActivity);
  }

  @Override
  public void inject(DashboardAdsFragment dashboardAdsFragment) {
    dashboardAdsFragmentMembersInjector.injectMembers(dashboardAdsFragment);
  }

  @Override
  public void inject(DashboardNewsFragment dashboardNewsFragment) {
    dashboardNewsFragmentMembersInjector.injectMembers(dashboardNewsFragment);
  }

  @Override
  public void inject(EnergyActivity energyActivity) {
    energyActivityMembersInjector.injectMembers(energyActivity);
  }

  @Override
  public void inject(EnergyFragment energyFragment) {
    energyFragmentMembersInjector.injectMembers(energyFragment);
  }

  @Override
  public void inject(EnergyUsageDistributionActivity energyUsageDistributionActivity) {
    energyUsageDistributionActivityMembersInjector.injectMembers(energyUsageDistributionActivity);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(NewAdActivity newAdActivity) {
    newAdActivityMembersInjector.injectMembers(newAdActivity);
  }

  @Override
  public void inject(NewsActivity newsActivity) {
    newsActivityMembersInjector.injectMembers(newsActivity);
  }

  @Override
  public void inject(NewsFragment newsFragment) {
    newsFragmentMembersInjector.injectMembers(newsFragment);
  }

  /**
   * Collects the modules for one component. The setters may be called in any order and repeated;
   * the last value wins.
   */
  public static final class Builder {
    private ApiModule apiModule;

    private AppModule appModule;

    private Builder() {}

    /**
     * Throws IllegalStateException when no AppModule was given, since the App provider and every
     * API factory depend on it. A missing ApiModule is replaced by a new default that is stored
     * back in the builder, so a second build reuses it. Each call builds a new component with its
     * own singletons.
     */
    public DependencyComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      return new DaggerDependencyComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // checkNotNull rejects null here at set time, so appModule can only stay null if this setter
      // is never called, which build then reports.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }
  }
}
