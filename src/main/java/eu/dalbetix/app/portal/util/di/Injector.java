/*
 * Gives each screen a one-call way to inject itself. Each helper finds the running App through the
 * screen's application, fetches its DependencyComponent, and passes the screen to the matching
 * inject overload. Activities reach the application directly, while fragments go through their
 * host activity.
 */
package eu.dalbetix.app.portal.util.di;

import eu.dalbetix.app.portal.App;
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

/**
 * Every helper casts the application to App, so they throw ClassCastException if the process's
 * Application is some other class.
 */
public class Injector {

    /**
     * The component is looked up on every call rather than cached here, so each call uses whatever
     * getDependencyComponent returns at that moment.
     */
    public static void inject(AdsActivity adsActivity) {
        ((App) adsActivity.getApplication()).getDependencyComponent().inject(adsActivity);
    }

    /**
     * Fragment helpers go through getActivity(), which returns null while the fragment is not
     * attached, so calling them before attachment throws NullPointerException.
     */
    public static void inject(AdsFilterFragment adsFilterFragment) {
        ((App) adsFilterFragment.getActivity().getApplication()).getDependencyComponent().inject(adsFilterFragment);
    }

    public static void inject(AdsFragment adsFragment) {
        ((App) adsFragment.getActivity().getApplication()).getDependencyComponent().inject(adsFragment);
    }

    public static void inject(AuthActivity authActivity) {
        ((App) authActivity.getApplication()).getDependencyComponent().inject(authActivity);
    }

    public static void inject(ContactsActivity contactsActivity) {
        ((App) contactsActivity.getApplication()).getDependencyComponent().inject(contactsActivity);
    }

    public static void inject(DashboardAdsFragment dashboardAdsFragment) {
        ((App) dashboardAdsFragment.getActivity().getApplication()).getDependencyComponent().inject(dashboardAdsFragment);
    }

    public static void inject(DashboardNewsFragment dashboardNewsFragment) {
        ((App) dashboardNewsFragment.getActivity().getApplication()).getDependencyComponent().inject(dashboardNewsFragment);
    }

    public static void inject(EnergyActivity energyActivity) {
        ((App) energyActivity.getApplication()).getDependencyComponent().inject(energyActivity);
    }

    /**
     * EnergyFragment's injection fills the part, stream and data API fields, and the stream and
     * data instances are the same ones EnergyActivity receives from that component.
     */
    public static void inject(EnergyFragment energyFragment) {
        ((App) energyFragment.getActivity().getApplication()).getDependencyComponent().inject(energyFragment);
    }

    public static void inject(EnergyUsageDistributionActivity energyUsageDistributionActivity) {
        ((App) energyUsageDistributionActivity.getApplication()).getDependencyComponent().inject(energyUsageDistributionActivity);
    }

    public static void inject(MainActivity mainActivity) {
        ((App) mainActivity.getApplication()).getDependencyComponent().inject(mainActivity);
    }

    public static void inject(NewAdActivity newAdActivity) {
        ((App) newAdActivity.getApplication()).getDependencyComponent().inject(newAdActivity);
    }

    public static void inject(NewsActivity newsActivity) {
        ((App) newsActivity.getApplication()).getDependencyComponent().inject(newsActivity);
    }

    /**
     * NewsFragment must be attached to an activity when this runs, as with the other fragment
     * helpers.
     */
    public static void inject(NewsFragment newsFragment) {
        ((App) newsFragment.getActivity().getApplication()).getDependencyComponent().inject(newsFragment);
    }

}
