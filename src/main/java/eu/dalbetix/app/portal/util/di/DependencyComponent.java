/*
 * Declares which activities and fragments the graph can inject, assembled from AppModule and
 * ApiModule under @Singleton scope, so scoped instances live as long as one component. Each inject
 * method fills the injected fields of one screen type, and DaggerDependencyComponent.builder()
 * creates the implementation.
 */
package eu.dalbetix.app.portal.util.di;

import dagger.Component;

import eu.dalbetix.app.portal.ui.activity.AdsActivity;
import eu.dalbetix.app.portal.ui.activity.AuthActivity;
import eu.dalbetix.app.portal.ui.activity.ContactsActivity;
import eu.dalbetix.app.portal.ui.activity.EnergyActivity;
import eu.dalbetix.app.portal.ui.activity.EnergyUsageDistributionActivity;
import eu.dalbetix.app.portal.ui.activity.MainActivity;
import eu.dalbetix.app.portal.ui.activity.NewAdActivity;
import eu.dalbetix.app.portal.ui.activity.NewsActivity;
import eu.dalbetix.app.portal.ui.fragment.AdsFilterFragment;
import eu.dalbetix.app.portal.ui.fragment.AdsFragment;
import eu.dalbetix.app.portal.ui.fragment.DashboardAdsFragment;
import eu.dalbetix.app.portal.ui.fragment.DashboardNewsFragment;
import eu.dalbetix.app.portal.ui.fragment.EnergyFragment;
import eu.dalbetix.app.portal.ui.fragment.NewsFragment;

import javax.inject.Singleton;

/**
 * A new screen needs its own inject method here, plus a matching helper in Injector if screens
 * inject themselves through it.
 */
@Component(modules = {AppModule.class, ApiModule.class})
@Singleton
public interface DependencyComponent {

    // Overloads are chosen by the argument's static type, so a subclass passed as one of these
    // types gets only that type's fields injected.
    void inject(DashboardAdsFragment dashboardAdsFragment);

    void inject(ContactsActivity contactsActivity);

    void inject(AdsFilterFragment adsFilterFragment);

    void inject(DashboardNewsFragment dashboardNewsFragment);

    void inject(EnergyUsageDistributionActivity energyUsageDistributionActivity);

    void inject(AuthActivity authActivity);

    void inject(EnergyFragment energyFragment);

    void inject(NewsActivity newsActivity);

    void inject(NewsFragment newsFragment);

    void inject(NewAdActivity newAdActivity);

    void inject(MainActivity mainActivity);

    void inject(AdsFragment adsFragment);

    void inject(EnergyActivity energyActivity);

    // Only AdsActivity and its subclasses can be passed here; a screen with no overload of its own
    // cannot be injected through this interface.
    void inject(AdsActivity adsActivity);

}
