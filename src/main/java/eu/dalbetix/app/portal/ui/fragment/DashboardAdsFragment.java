/*
 * Shows a short dashboard list of classified ads, each of which opens the full ads screen. Each
 * onStart asks the injected ad API for the categories and the ads as two independent calls. Both
 * results feed the same adapter, and only the ads result updates the empty-state text. The view
 * setup in onViewCreated must run before either callback, because both touch the adapter and the
 * text view.
 */
package eu.dalbetix.app.portal.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.AdHelper;
import eu.dalbetix.app.portal.ui.activity.AdsActivity;
import eu.dalbetix.app.portal.ui.adapter.DashboardAdAdapter;
import eu.dalbetix.app.portal.util.di.Injector;
import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITClassifiedAdApi;
import eu.dalbetix.sdk.internal.ui.widget.ITPDividerItemDecoration;
import eu.dalbetix.sdk.internal.ui.widget.ITPRecyclerItemClickListener;
import eu.dalbetix.sdk.model.ITClassifiedAd;
import eu.dalbetix.sdk.model.ITClassifiedAdCategory;

import java.util.List;

import javax.inject.Inject;

public class DashboardAdsFragment extends Fragment implements View.OnClickListener,
        ITPRecyclerItemClickListener.OnItemClickListener {

    /**
     * Filled in by Injector.inject in onCreate, so it is set before onStart starts any load.
     */
    @Inject ITClassifiedAdApi mClassifiedAdApi;

    private DashboardAdAdapter mAdapter;
    private TextView mEmptyTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must happen here, before onStart calls the API.
        Injector.inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard_ads, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mEmptyTextView = (TextView) view.findViewById(R.id.dashboard_ads_text_empty);
        // The text reads "loading" until the first ads response replaces it with the empty
        // message.
        mEmptyTextView.setText(R.string.loading);

        mAdapter = new DashboardAdAdapter();

        final RecyclerView recycler = (RecyclerView) view.findViewById(R.id.dashboard_ads_recycler);

        // Rows get dividers, and touches are turned into onItemClick calls with the adapter
        // position.
        recycler.addItemDecoration(new ITPDividerItemDecoration(getContext(),
                LinearLayoutManager.VERTICAL));
        recycler.addOnItemTouchListener(new ITPRecyclerItemClickListener(getContext(), this));
        recycler.setAdapter(mAdapter);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        view.findViewById(R.id.dashboard_ads_button_title).setOnClickListener(this);
        view.findViewById(R.id.dashboard_ads_button_all).setOnClickListener(this);
    }

    /**
     * Runs on every start, so returning to the dashboard refetches both categories and ads.
     */
    @Override
    public void onStart() {
        super.onStart();

        loadAdsCategories();
        loadAds();
    }

    /**
     * Both the title and the "all" button open the full ads list with no ad preselected.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dashboard_ads_button_title ||
                view.getId() == R.id.dashboard_ads_button_all) {
            startActivity(new Intent(getContext(), AdsActivity.class));
        }
    }

    /**
     * Passes the tapped ad to the ads screen so that it can open on that ad.
     */
    @Override
    public void onItemClick(View view, int position) {
        final Intent intent = new Intent(getContext(), AdsActivity.class);
        intent.putExtra(AdsActivity.EXTRA_CLICKED_AD, mAdapter.getItemAt(position));
        startActivity(intent);
    }

    /**
     * A failure is ignored, so the adapter keeps whatever categories it already had.
     */
    private void loadAdsCategories() {
        mClassifiedAdApi.getCategories(new ITApiCallback<List<ITClassifiedAdCategory>>() {
            @Override
            public void onSuccess(List<ITClassifiedAdCategory> categories) {
                // The callback can arrive after the fragment is detached, so views are touched
                // only while it is added.
                if (isAdded()) {
                    mAdapter.setAdsCategories(categories);
                }
            }

            @Override
            public void onFailure(int httpCode, String message) {}
        });
    }

    private void loadAds() {
        mClassifiedAdApi.get(new ITApiCallback<List<ITClassifiedAd>>() {
            @Override
            public void onSuccess(List<ITClassifiedAd> result) {
                if (isAdded()) {
                    // The ads are sorted before they reach the adapter.
                    AdHelper.sort(result);
                    mAdapter.setAds(result);

                    // The empty message shows only when the adapter has no items. For example,
                    // five ads hide it and zero ads show it.
                    mEmptyTextView.setText(R.string.ads_empty);
                    mEmptyTextView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                }
            }

            // On failure, ads from an earlier successful load stay in the adapter and keep the
            // message hidden.
            @Override
            public void onFailure(int httpCode, String message) {
                if (isAdded()) {
                    mEmptyTextView.setText(R.string.ads_empty);
                    mEmptyTextView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

}
