/*
 * Shows news in a three-column staggered grid, filtered by the types chosen in a
 * NewsFilterFragment dialog, and reloads them on swipe. loadNews fetches through mNewsApi; on
 * success the list is sorted, stored in mNews and refiltered into the adapter by refreshUi, which
 * onFilterChange also calls without reloading. News IDs from the launch Intent and from later
 * notification Intents collect in mSelectedNewsIds, and the next successful load highlights them,
 * scrolls to one and clears them. Each successful load also cancels and deletes news
 * notifications.
 */
package eu.dalbetix.app.portal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.NewsHelper;
import eu.dalbetix.app.portal.model.NotificationHelper;
import eu.dalbetix.app.portal.ui.adapter.NewsAdapter;
import eu.dalbetix.app.portal.ui.fragment.NewsFilterFragment;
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

public class NewsActivity extends AppCompatActivity implements NewsFilterFragment.OnFilterChangeListener {

	/**
	 * Key for an optional parcelable ITNews whose id is queued for highlighting when the activity
	 * is created.
	 */
	public static final String EXTRA_CLICKED_NEWS = "EXTRA_CLICKED_NEWS";

	private TextView mEmptyTextView;
	private View mRootView;
	private SwipeRefreshLayout mRefreshLayout;
	private NewsAdapter mAdapter;
	private RecyclerView mRecycler;
	private NewsFilterFragment mFilterFragment;
	/**
	 * Empty means no filter, and refreshUi then keeps every news; onFilterChange replaces the
	 * whole set.
	 */
	private Set<ITNews.Type> mSelectedTypes = new HashSet<>();

	@Inject
	ITNewsApi mNewsApi;

	/**
	 * Replaced, not merged, by each successful load; refreshUi filters this unfiltered list into
	 * the adapter.
	 */
	private List<ITNews> mNews = new ArrayList<>();
	/**
	 * IDs waiting to be highlighted: filled from the launch extra and notification extras, cleared
	 * by the next successful load, and left in place by a failed one.
	 */
	private List<String> mSelectedNewsIds = new ArrayList<>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_news);
		Injector.inject(this);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setTitle(R.string.title_news);

		mRootView = findViewById(R.id.layout_root);
		mEmptyTextView = (TextView) findViewById(R.id.news_text_empty);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.news_refresh_layout);
		mRefreshLayout.setColorSchemeResources(R.color.accent);
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadNews();
			}
		});

		mAdapter = new NewsAdapter();
		mRecycler = (RecyclerView) findViewById(R.id.news_recycler);
		mRecycler.setAdapter(mAdapter);
		mRecycler.setHasFixedSize(true);
		mRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
		final float offset = getResources().getDimension(R.dimen.itp_recycler_item_offset);
		mRecycler.addItemDecoration(new ITPSpacingItemDecoration(offset));

		// The clicked news is queued before onNewIntent adds the notification IDs, so when both
		// are present its id is at index 0 and is the one scrolled to.
		final ITNews selectedNews = getIntent().getParcelableExtra(EXTRA_CLICKED_NEWS);
		if (selectedNews != null) {
			mSelectedNewsIds.add(selectedNews.id);
		}
		// The launch Intent goes through the same handling as later Intents; since it equals
		// getIntent(), onNewIntent starts no load, leaving the single load to the next line.
		onNewIntent(getIntent());
		loadNews();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// A missing or empty category skips both the unread cleanup and the analytics event below.
		final String categoryName = intent.getStringExtra(NotificationHelper.EXTRA_NOTIFICATION_TYPE);
		if (!TextUtils.isEmpty(categoryName)) {
			final ITSubscription.Category category = ITSubscription.Category.fromString(categoryName);
			NotificationHelper.deleteUnreadNotifications(this, category);
		}
		final ArrayList<String> notificationIds = intent.getStringArrayListExtra(NotificationHelper.EXTRA_NOTIFICATION_IDS);
		if (notificationIds != null) {
			mSelectedNewsIds.addAll(notificationIds);
		}
		// onCreate loads the launch intent's news itself; a later intent loads them again, so its
		// news are highlighted and scrolled to.
		if (intent != getIntent()) {
			loadNews();
		}

		if (!TextUtils.isEmpty(categoryName)) {
			Tracker gaTracker = ((App) getApplication()).getDefaultTracker();
			gaTracker.send(new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.ga_category_notifications))
					.setAction(getString(R.string.ga_action_notifications_click))
					.setLabel(categoryName)
					.build());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.filter, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.menu_filter:
			// The dialog and its listener are created on the first tap and reused on later ones.
			if (mFilterFragment == null) {
				mFilterFragment = new NewsFilterFragment();
				mFilterFragment.setOnFilterChangeListener(this);
			}
			mFilterFragment.show(getSupportFragmentManager(), "NewsFilterFragment");
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onFilterChange(final Set<ITNews.Type> selectedTypes) {
		// The set is kept by reference. One analytics event is sent per selected type, so three
		// types give three events and an empty set gives none.
		mSelectedTypes = selectedTypes;
		refreshUi();

		Tracker defaultTracker = ((App) getApplication()).getDefaultTracker();
		for (ITNews.Type selectedType : mSelectedTypes) {
			defaultTracker.send(new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.ga_category_news))
					.setAction(getString(R.string.ga_action_news_filter))
					.setLabel(selectedType.toString())
					.build());
		}
	}

	private void loadNews() {
		mRefreshLayout.setRefreshing(true);
		mNewsApi.get(new ITApiCallback<List<ITNews>>() {
			@Override
			public void onSuccess(final List<ITNews> result) {
				// Sorting happens before storing, so refreshUi and the highlight search both see
				// the sorted order.
				NewsHelper.sort(result);
				mNews = result;

				refreshUi();
				mRefreshLayout.setRefreshing(false);

				if (!mSelectedNewsIds.isEmpty()) {
					// Highlighting comes before scrolling, and the scroll targets only the first
					// ID, at its position in the filtered list; a filtered-out news (-1) scrolls
					// nowhere.
					mAdapter.highlightNewsWithIds(mSelectedNewsIds);

					// Scroll to the first highlighted news
					for (ITNews news : mNews) {
						if (TextUtils.equals(news.id, mSelectedNewsIds.get(0))) {
							mRecycler.scrollToPosition(mAdapter.indexOf(news));
							break;
						}
					}
					// Clearing ensures a later refresh does not highlight or scroll to the same
					// news again.
					mSelectedNewsIds.clear();
				}

				// Both calls run only after a successful load, so a failed load leaves news
				// notifications in place.
				NotificationHelper.cancelNotifications(NewsActivity.this, ITSubscription.Category.NEWS);
				NotificationHelper.deleteUnreadNotifications(NewsActivity.this, ITSubscription.Category.NEWS);
			}

			@Override
			public void onFailure(final int httpCode, final String httpReason) {
				final String message = ITApiError.getHumanReadableMessage(NewsActivity.this, httpCode, httpReason);
				Snackbar.make(mRootView, message, Snackbar.LENGTH_LONG)
				.show();
				// The pending IDs stay queued, so the next successful refresh still highlights
				// them.
				mRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Before the first load completes, mNews is empty and so is the list.
	 */
	private void refreshUi() {
		final List<ITNews> newsList = new ArrayList<>();
		for (final ITNews news : mNews) {
			// For example, with only one type selected, news of other types are dropped; with the
			// set empty, every news passes.
			if (mSelectedTypes.isEmpty() || mSelectedTypes.contains(news.type)) {
				newsList.add(news);
			}
		}
		mAdapter.setNews(newsList);
		// The empty text also shows when news exist but none matches the filter.
		mEmptyTextView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
	}
}
