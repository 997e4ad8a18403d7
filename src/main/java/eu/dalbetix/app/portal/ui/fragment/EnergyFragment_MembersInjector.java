/*
 * Fills the three API fields of an EnergyFragment from Dagger providers. The constructor or create
 * stores one provider per field. injectMembers later takes a value from each provider and assigns
 * it directly to the fragment's fields, which must be visible from this package. The static inject
 * methods each set a single field from a provider passed in.
 */
package eu.dalbetix.app.portal.ui.fragment;

import dagger.MembersInjector;

import eu.dalbetix.sdk.api.ITDataApi;
import eu.dalbetix.sdk.api.ITPartApi;
import eu.dalbetix.sdk.api.ITStreamApi;

import javax.inject.Provider;

public final class EnergyFragment_MembersInjector implements MembersInjector<EnergyFragment> {
    private final Provider<ITPartApi> mPartApiProvider;
    private final Provider<ITStreamApi> mStreamApiProvider;
    private final Provider<ITDataApi> mDataApiProvider;

    public EnergyFragment_MembersInjector(Provider<ITPartApi> mPartApiProvider, Provider<ITStreamApi> mStreamApiProvider, Provider<ITDataApi> mDataApiProvider) {
        // These null checks run only when Java assertions are enabled; otherwise a null provider
        // is stored and fails later at get().
        assert mPartApiProvider != null;
        this.mPartApiProvider = mPartApiProvider;
        assert mStreamApiProvider != null;
        this.mStreamApiProvider = mStreamApiProvider;
        assert mDataApiProvider != null;
        this.mDataApiProvider = mDataApiProvider;
    }

    public static MembersInjector<EnergyFragment> create(Provider<ITPartApi> mPartApiProvider, Provider<ITStreamApi> mStreamApiProvider, Provider<ITDataApi> mDataApiProvider) {
        return new EnergyFragment_MembersInjector(mPartApiProvider, mStreamApiProvider, mDataApiProvider);
    }

    @Override
    public void injectMembers(EnergyFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Each provider's get() is called once per injection, in the order part, stream, data.
            instance.mPartApi = mPartApiProvider.get();
            instance.mStreamApi = mStreamApiProvider.get();
            instance.mDataApi = mDataApiProvider.get();
        }
    }

    public static void injectMPartApi(EnergyFragment instance, Provider<ITPartApi> mPartApiProvider) {
        instance.mPartApi = mPartApiProvider.get();
    }

    public static void injectMStreamApi(EnergyFragment instance, Provider<ITStreamApi> mStreamApiProvider) {
        instance.mStreamApi = mStreamApiProvider.get();
    }

    public static void injectMDataApi(EnergyFragment instance, Provider<ITDataApi> mDataApiProvider) {
        instance.mDataApi = mDataApiProvider.get();
    }
}
