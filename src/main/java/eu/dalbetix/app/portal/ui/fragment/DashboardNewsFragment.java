/*
 * Shows a short dashboard list of recent news, and any entry or header button opens the full news
 * screen. Each onStart asks the injected news API for items from the last 90 days. The items are
 * sorted and handed to the adapter, and then the empty-state text is updated. Views and the
 * adapter are set up in onViewCreated, before onStart can start a load.
 */
package eu.dalbetix.app.portal.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.NewsHelper;
import eu.dalbetix.app.portal.ui.activity.NewsActivity;
import eu.dalbetix.app.portal.ui.adapter.DashboardNewsAdapter;
import eu.dalbetix.app.portal.util.di.Injector;
import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITNewsApi;
import eu.dalbetix.sdk.internal.ui.widget.ITPDividerItemDecoration;
import eu.dalbetix.sdk.internal.ui.widget.ITPRecyclerItemClickListener;
import eu.dalbetix.sdk.model.ITNews;

import java.util.List;

import javax.inject.Inject;

public class DashboardNewsFragment extends Fragment implements View.OnClickListener,
        ITPRecyclerItemClickListener.OnItemClickListener {

    /**
     * Set by Injector.inject in onCreate, before onStart uses it.
     */
    @Inject ITNewsApi mNewsApi;

    private DashboardNewsAdapter mAdapter;
    private TextView mEmptyTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Injector.inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard_news, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mEmptyTextView = (TextView) view.findViewById(R.id.dashboard_news_text_empty);
        // The text reads "loading" until the response replaces it with the empty message.
        mEmptyTextView.setText(R.string.loading);

        mAdapter = new DashboardNewsAdapter();

        final RecyclerView recycler = (RecyclerView) view.findViewById(R.id.dashboard_news_recycler);

        recycler.addItemDecoration(new ITPDividerItemDecoration(getContext(),
                LinearLayoutManager.VERTICAL));
        recycler.addOnItemTouchListener(new ITPRecyclerItemClickListener(getContext(), this));
        recycler.setAdapter(mAdapter);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        view.findViewById(R.id.dashboard_news_button_title).setOnClickListener(this);
        view.findViewById(R.id.dashboard_news_button_all).setOnClickListener(this);
    }

    /**
     * Runs on every start, so the list refreshes each time the dashboard becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();

        loadNews();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dashboard_news_button_title ||
                view.getId() == R.id.dashboard_news_button_all) {
            startActivity(new Intent(getContext(), NewsActivity.class));
        }
    }

    /**
     * Passes the tapped news item to the news screen.
     */
    @Override
    public void onItemClick(View view, int position) {
        final Intent intent = new Intent(getContext(), NewsActivity.class);
        intent.putExtra(NewsActivity.EXTRA_CLICKED_NEWS, mAdapter.getItemAt(position));
        startActivity(intent);
    }

    private void loadNews() {
        // The cutoff is now minus 90 days: 90 × 86,400,000 = 7,776,000,000 ms before the current
        // time.
        final long since = System.currentTimeMillis() - (90 * DateUtils.DAY_IN_MILLIS);
        mNewsApi.get(since, new ITApiCallback<List<ITNews>>() {
            @Override
            public void onSuccess(List<ITNews> result) {
                // Views are changed only while the fragment is still added, because the callback
                // may arrive later.
                if (isAdded()) {
                    NewsHelper.sort(result);
                    mAdapter.setNews(result);

                    mEmptyTextView.setText(R.string.news_empty);
                    // The empty message shows only when no items remain. A list with three items
                    // hides it.
                    mEmptyTextView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                }
            }

            // On failure, items from an earlier load stay visible and the message stays hidden.
            @Override
            public void onFailure(int httpCode, String message) {
                if (isAdded()) {
                    mEmptyTextView.setText(R.string.news_empty);
                    mEmptyTextView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

}
