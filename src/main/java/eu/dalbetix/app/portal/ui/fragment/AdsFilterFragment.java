/*
 * Shows category and ad-kind filters for classified ads, either as an AlertDialog or embedded, and
 * reports every change to an optional listener. The dialog is built once and reused, and
 * onCreateDialog calls onViewCreated itself to find the three checkboxes and set up a three-column
 * toggle grid. In onActivityCreated the categories are fetched through the API injected in
 * onCreate. They are sorted by label and given to the grid, each pre-selected if its key is in
 * mSelectedCategories. Each toggle updates that set, and each toggle or checkbox change passes the
 * set and all three checkbox states to the listener.
 */
package eu.dalbetix.app.portal.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.AdsFilterItem;
import eu.dalbetix.app.portal.util.di.Injector;
import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITClassifiedAdApi;
import eu.dalbetix.sdk.internal.ui.adapter.ITPToggleAdapter;
import eu.dalbetix.sdk.internal.ui.widget.ITPSpacingItemDecoration;
import eu.dalbetix.sdk.model.ITClassifiedAdCategory;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * A {@link DialogFragment} which displays filters for the classified ads list.
 */
public class AdsFilterFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener, ITPToggleAdapter.OnToggleListener<AdsFilterItem> {

    //region UI
    private AlertDialog mDialog;
    /**
     * Created in onViewCreated; the categories arrive later, from the API callback.
     */
    private ITPToggleAdapter<AdsFilterItem> mAdsCategoriesAdapter;

    private CheckBox mMyAdsCheckBox;
    private CheckBox mOffersCheckBox;
    private CheckBox mDemandsCheckBox;
    //endregion

    //region Data
    private Set<String> mSelectedCategories;
    /**
     * Optional; with no listener, toggles still update mSelectedCategories but nothing is
     * reported.
     */
    private OnFilterChangeListener mListener;
    /**
     * Set by Injector.inject in onCreate, which must run before onActivityCreated calls
     * getCategories.
     */
    @Inject ITClassifiedAdApi mClassifiedAdApi;
    //endregion

    public interface OnFilterChangeListener {
        /**
         * Each call passes the fragment's own set, not a copy, together with the current state of
         * all three checkboxes.
         */
        void onFilterChange(Set<String> selectedCategories, boolean myAds, boolean offers, boolean demands);
    }

    //region Lifecycle
    public AdsFilterFragment() {
        // Made in the constructor rather than with the views, so selections last for the life of
        // this fragment instance.
        mSelectedCategories = new HashSet<>();
    }
    
    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inject Dependencies
        Injector.inject(this);
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        // Later calls return the same dialog, so its views, checkbox states and grid are kept
        // between showings.
        if (mDialog == null) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_ads_filter, null);
            // A null listener on the positive button still closes the dialog when it is pressed.
            mDialog = new AlertDialog.Builder(getContext(), R.style.IntentTheme_Dialog_Alert)
                    .setPositiveButton(android.R.string.ok, null)
                    .setTitle(R.string.filters)
                    .setView(view)
                    .create();
            // In dialog mode onCreateView returns the default, which is null, so the framework has
            // no view to pass to onViewCreated; it is called here with the dialog's view.
            onViewCreated(view, savedInstanceState);
        }
        return mDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When embedded rather than shown as a dialog, the layout is inflated here, and the
        // framework then calls onViewCreated with it.
        return getShowsDialog() ? super.onCreateView(inflater, container, savedInstanceState) : inflater.inflate(R.layout.fragment_ads_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mMyAdsCheckBox = (CheckBox) view.findViewById(R.id.ads_filter_checkbox_mine);
        mOffersCheckBox = (CheckBox) view.findViewById(R.id.ads_filter_checkbox_offers);
        mDemandsCheckBox = (CheckBox) view.findViewById(R.id.ads_filter_checkbox_demands);
        // Listeners are attached after the views are found; any later change to a box reports the
        // full filter.
        mMyAdsCheckBox.setOnCheckedChangeListener(this);
        mOffersCheckBox.setOnCheckedChangeListener(this);
        mDemandsCheckBox.setOnCheckedChangeListener(this);

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.ads_filter_recycler);
        recycler.setHasFixedSize(true);

        // Three columns; categories fill the grid row by row in label order.
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recycler.addItemDecoration(new ITPSpacingItemDecoration(getContext().getResources().getDimension(R.dimen.itp_recycler_item_offset)));

        mAdsCategoriesAdapter = new ITPToggleAdapter<>();
        mAdsCategoriesAdapter.setOnToggleListener(this);
        recycler.setAdapter(mAdsCategoriesAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is made on each activity creation, and the result comes back through the
        // callback, not here.
        mClassifiedAdApi.getCategories(new ITApiCallback<List<ITClassifiedAdCategory>>() {
            @Override
            public void onSuccess(List<ITClassifiedAdCategory> categories) {
                // The callback may come after the fragment has been detached; without this check
                // the adapter would be filled for a fragment that is no longer shown.
                if(isAdded()) {
                    // Sort categories before display
                    Collections.sort(categories, new Comparator<ITClassifiedAdCategory>() {
                        @Override
                        public int compare(ITClassifiedAdCategory c1, ITClassifiedAdCategory c2) {
                            // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha"
                            // because uppercase letters come first.
                            return c1.getLabel().compareTo(c2.getLabel());
                        }
                    });
                    // The dialog is reused, so its toggles show the categories already selected
                    List<AdsFilterItem> items = AdsFilterItem.fromAdCategories(categories);
                    for (AdsFilterItem item : items) {
                        // Categories with no key in the set start unselected.
                        item.setSelected(mSelectedCategories.contains(item.category.key));
                    }
                    mAdsCategoriesAdapter.setItems(items);
                }
            }

            @Override
            public void onFailure(int httpCode, String message) {
                // No ui feedback for failure of this request
            }
        });

    }
    //endregion

    //region CompoundButton.OnCheckedChangeListener implementation
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The changed box is not used; all three states are read again, so each report shows the
        // whole filter.
        if(mListener != null) {
            mListener.onFilterChange(mSelectedCategories, mMyAdsCheckBox.isChecked(), mOffersCheckBox.isChecked(), mDemandsCheckBox.isChecked());
        }
    }
    //endregion

    //region ITPToggleAdapter.OnToggleListener implementation
    @Override
    public void onToggle(ITPToggleAdapter<AdsFilterItem> adapter, AdsFilterItem item, int position) {
        // The set follows every toggle, with or without a listener, as the grid shows them all
        if(item.isSelected()) {
            // The set ignores duplicate keys, so toggling an already selected key adds nothing.
            mSelectedCategories.add(item.category.key);
        } else {
            mSelectedCategories.remove(item.category.key);
        }
        if(mListener != null) {
            // The set has already been updated here, so the listener sees this toggle.
            mListener.onFilterChange(mSelectedCategories, mMyAdsCheckBox.isChecked(), mOffersCheckBox.isChecked(), mDemandsCheckBox.isChecked());
        }
    }
    //endregion
}
