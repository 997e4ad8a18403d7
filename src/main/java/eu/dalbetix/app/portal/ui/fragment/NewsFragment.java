/*
 * Shows a swipe-to-refresh list of news items fetched from the news API, filtered by the types
 * chosen in an embedded NewsFilterFragment. Views are wired in onViewCreated, the first load
 * starts in onActivityCreated once they exist, and each successful load replaces the whole of
 * mNews. Both loads and filter changes end in refreshUi, which rebuilds the visible list from
 * mNews and mSelectedTypes and updates the empty label and the filter button colour.
 */
package eu.dalbetix.app.portal.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.NewsHelper;
import eu.dalbetix.app.portal.model.NotificationHelper;
import eu.dalbetix.app.portal.ui.adapter.NewsAdapter;
import eu.dalbetix.app.portal.util.di.Injector;
import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITApiError;
import eu.dalbetix.sdk.api.ITNewsApi;
import eu.dalbetix.sdk.internal.ui.widget.ITPSpacingItemDecoration;
import eu.dalbetix.sdk.model.ITNews;
import eu.dalbetix.sdk.model.ITSubscription;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class NewsFragment extends Fragment implements NewsFilterFragment.OnFilterChangeListener {
    @Inject
    ITNewsApi mNewsApi;

    private View mRootView;
    private TextView mEmptyTextView;
    private SwipeRefreshLayout mRefreshLayout;
    private Button mFilterButton;

    private NewsAdapter mAdapter;
    private List<ITNews> mNews = new ArrayList<>();

    private Set<ITNews.Type> mSelectedTypes = new HashSet<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens before any view or load code, so mNewsApi is set by the time loadNews
        // runs.
        Injector.inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mRootView = view.findViewById(R.id.layout_root);
        mEmptyTextView = (TextView) view.findViewById(R.id.news_text_empty);

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.news_refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.accent);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNews();
            }
        });

        mAdapter = new NewsAdapter();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.news_recycler);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ITPSpacingItemDecoration(getContext().getResources().getDimension(R.dimen.itp_recycler_item_offset)));

        mFilterButton = (Button) view.findViewById(R.id.news_button_filters);

        // A new filter fragment is placed into the container each time the view is created, and
        // this fragment registers as its listener.
        NewsFilterFragment filterFragment = new NewsFilterFragment();
        filterFragment.setOnFilterChangeListener(this);

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.news_layout_filters, filterFragment)
                .commit();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading waits until here because loadNews uses mRefreshLayout, which onViewCreated has
        // already assigned.
        loadNews();
    }

    @Override
    public void onFilterChange(Set<ITNews.Type> selectedTypes) {
        // This keeps the filter fragment's own set object, so later toggles there change this set
        // too.
        mSelectedTypes = selectedTypes;
        refreshUi();

        Tracker tracker = ((App) getActivity().getApplication()).getDefaultTracker();

        // One analytics event is sent per selected type on every change, so selecting A then B
        // sends A, then A and B again; clearing all filters sends nothing.
        for (ITNews.Type type : mSelectedTypes) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_news))
                    .setAction(getString(R.string.ga_action_news_filter))
                    .setLabel(type.toString())
                    .build());
        }
    }


    private void loadNews() {
        mRefreshLayout.setRefreshing(true);

        mNewsApi.get(new ITApiCallback<List<ITNews>>() {
            @Override
            public void onSuccess(List<ITNews> news) {
                // The callback may arrive after the fragment is detached, so all view and context
                // work is skipped unless it is still added.
                if (isAdded()) {
                    NewsHelper.sort(news);

                    mNews.clear();
                    mNews.addAll(news);
                    refreshUi();

                    mRefreshLayout.setRefreshing(false);

                    // News notifications are cleared only when this list is on screen under a
                    // MainFragmentHandset whose first tab is selected.
                    if (isVisible() && getParentFragment() instanceof MainFragmentHandset && ((MainFragmentHandset) getParentFragment()).getSelectedTabPosition() == 0) {
                        NotificationHelper.cancelNotifications(getContext(), ITSubscription.Category.NEWS);
                        NotificationHelper.deleteUnreadNotifications(getContext(), ITSubscription.Category.NEWS);
                    }

                }
            }

            @Override
            public void onFailure(int httpCode, String message) {
                if (isAdded()) {
                    // On failure the current list stays as it was; only a snackbar with a readable
                    // message is shown and the spinner is stopped.
                    String readableMessage = ITApiError.getHumanReadableMessage(getContext(), httpCode, message);
                    Snackbar.make(mRootView, readableMessage, Snackbar.LENGTH_LONG).show();
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void refreshUi() {
        List<ITNews> newsList = new ArrayList<>();

        for (ITNews news : mNews) {
            // An empty selection means no filter: with types {A} and news of types A, B, A, two
            // items are shown; with an empty set, all three are shown.
            if (!mSelectedTypes.isEmpty() && !mSelectedTypes.contains(news.type)) {
                continue;
            }
            newsList.add(news);
        }

        mAdapter.setNews(newsList);
        // The empty label can appear even with news loaded if no item matches the filter.
        mEmptyTextView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);

        // The accent colour on the filter button shows that at least one filter is active.
        if (!mSelectedTypes.isEmpty()) {
            mFilterButton.setTextColor(ContextCompat.getColor(getContext(), R.color.accent));
        } else {
            mFilterButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.primary_text_light));
        }
    }

}
