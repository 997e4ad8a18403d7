/*
 * Shows classified ads in a three-column staggered grid and filters them locally. loadAds fetches
 * every ad, sorts it into mAds, and refreshUi rebuilds the filtered list the adapter shows; filter
 * changes, new ads and undone deletions rerun refreshUi without fetching again. Ad ids from the
 * launch intent or from notification intents wait in mSelectedAdIds, and are highlighted and
 * scrolled to after the next successful load. Adapter callbacks for contact, delete, reply and
 * renew call the ad API and update the list in the callback, and any failure shows a snackbar.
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
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.AdHelper;
import eu.dalbetix.app.portal.model.NotificationHelper;
import eu.dalbetix.app.portal.ui.adapter.AdAdapter;
import eu.dalbetix.app.portal.ui.fragment.AdsFilterFragment;
import eu.dalbetix.app.portal.ui.fragment.ContactDialogFragment;
import eu.dalbetix.app.portal.ui.fragment.RedirectUserProfileDialogFragment;
import eu.dalbetix.app.portal.util.di.Injector;
import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITApiError;
import eu.dalbetix.sdk.api.ITClassifiedAdApi;
import eu.dalbetix.sdk.api.ITUserApi;
import eu.dalbetix.sdk.internal.ui.widget.ITPSpacingItemDecoration;
import eu.dalbetix.sdk.model.ITClassifiedAd;
import eu.dalbetix.sdk.model.ITClassifiedAdCategory;
import eu.dalbetix.sdk.model.ITClassifiedAdExpiry;
import eu.dalbetix.sdk.model.ITClassifiedAdReply;
import eu.dalbetix.sdk.model.ITSubscription;
import eu.dalbetix.sdk.model.ITUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class AdsActivity extends AppCompatActivity implements AdAdapter.OnClassifiedAdEventListener, AdsFilterFragment.OnFilterChangeListener {
	
	/**
	 * Request code passed to NewAdActivity; onActivityResult reads the new ad only for this code.
	 */
	private static final int REQUEST_NEW_AD = 0;
	
	/**
	 * Intent extra holding a parcelable ad; onCreate queues its id so it is highlighted after the
	 * first load.
	 */
	public static final String EXTRA_CLICKED_AD = "EXTRA_CLICKED_AD";
	
	private View mRootView;
	private TextView mEmptyTextView;
	
	private SwipeRefreshLayout mRefreshLayout;
	private RecyclerView mRecycler;
	private AdAdapter mAdapter;
	
	@Inject
	ITClassifiedAdApi mClassifiedAdApi;
	
	@Inject
	ITUserApi mUserApi;
	
	private AdsFilterFragment mFilterFragment;
	/**
	 * Filter state set by AdsFilterFragment. An empty category set admits every category, and each
	 * true flag narrows the list further.
	 */
	private Set<String> mSelectedCategories = new HashSet<>();
	private boolean mShowMyAds;
	private boolean mShowOffers;
	private boolean mShowDemands;
	
	/**
	 * Kept as an ArrayList because it is sent through putParcelableArrayListExtra. It stays empty
	 * until loadAdsCategories succeeds, so a new-ad screen opened before that gets no categories.
	 */
	private ArrayList<ITClassifiedAdCategory> mAdsCategories = new ArrayList<>();
	/**
	 * The full sorted, unfiltered list. The adapter holds only the filtered subset, so positions
	 * must come from mAdapter.indexOf and not from this list.
	 */
	private List<ITClassifiedAd> mAds = new ArrayList<>();
	
	/**
	 * Ids waiting to be highlighted. Only the first one picks the scroll target, and the list is
	 * cleared after each successful load.
	 */
	private List<String> mSelectedAdIds = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads);
		
		// Injection must happen before loadAdsCategories and loadAds, which use mClassifiedAdApi.
		Injector.inject(this);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setTitle(R.string.title_ads);
		
		mRootView = findViewById(R.id.layout_root);
		mEmptyTextView = (TextView) findViewById(R.id.ads_text_empty);
		
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ads_refresh_layout);
		mRefreshLayout.setColorSchemeResources(R.color.accent);
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadAds();
			}
		});
		mAdapter = new AdAdapter();
		mAdapter.setOnClassifiedAdEventListener(this);
		mRecycler = (RecyclerView) findViewById(R.id.ads_recycler);
		mRecycler.setAdapter(mAdapter);
		mRecycler.setHasFixedSize(true);
		mRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
		mRecycler.addItemDecoration(new ITPSpacingItemDecoration(getResources().getDimension(R.dimen.itp_recycler_item_offset)));
		
		findViewById(R.id.ads_button_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdsActivity.this, NewAdActivity.class);
				intent.putParcelableArrayListExtra(NewAdActivity.EXTRA_CATEGORIES, mAdsCategories);
				startActivityForResult(intent, REQUEST_NEW_AD);
			}
		});
		
		// The clicked ad is queued before onNewIntent adds any notification ids, so it sits at
		// index 0 and decides where the list scrolls.
		ITClassifiedAd selectedAd = getIntent().getParcelableExtra(EXTRA_CLICKED_AD);
		if (selectedAd != null) {
			mSelectedAdIds.add(selectedAd.id);
		}
		// Run by hand so that the launch intent's notification extras are handled the same way as
		// a later intent's.
		onNewIntent(getIntent());
		
		// Both requests are asynchronous and may finish in either order; the adapter receives the
		// categories whenever they arrive.
		loadAdsCategories();
		loadAds();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String type = intent.getStringExtra(NotificationHelper.EXTRA_NOTIFICATION_TYPE);
		// A notification tap carries its category type. The unread entries for that category are
		// dropped at once, even before any ads load.
		if (!TextUtils.isEmpty(type)) {
			ITSubscription.Category category = ITSubscription.Category.fromString(type);
			NotificationHelper.deleteUnreadNotifications(this, category);
		}
		ArrayList<String> ids = intent.getStringArrayListExtra(NotificationHelper.EXTRA_NOTIFICATION_IDS);
		if (ids != null) {
			mSelectedAdIds.addAll(ids);
		}
		// onCreate loads the launch intent's ads itself; a later intent loads them again, so its
		// ads are highlighted and scrolled to.
		if (intent != getIntent()) {
			loadAds();
		}
		// The click event is counted only for intents that came from a notification.
		if (!TextUtils.isEmpty(type)) {
			Tracker tracker = ((App) getApplication()).getDefaultTracker();
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.ga_category_notifications))
					.setAction(getString(R.string.ga_action_notifications_click))
					.setLabel(type)
					.build());
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.filter, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		
		switch (item.getItemId()) {
			case R.id.menu_filter:
				// The fragment is built once and reused, so its listener is attached only on the
				// first tap.
				if (mFilterFragment == null) {
					mFilterFragment = new AdsFilterFragment();
					mFilterFragment.setOnFilterChangeListener(this);
				}
				mFilterFragment.show(getSupportFragmentManager(), "AdsFilterFragment");
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		
		return handled;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen or any other result code leaves the list as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_NEW_AD:
					ITClassifiedAd ad = data.getParcelableExtra(NewAdActivity.EXTRA_NEW_AD);
					if (ad != null) {
						mAds.add(ad);
						// The list is re-sorted and shown again with the active filter, so the
						// adapter shows the ad where the sorted order puts it, if the filter lets
						// it through.
						AdHelper.sort(mAds);
						refreshUi();
						mAdapter.highlightAdsWithIds(Collections.singletonList(ad.id));
						// The scroll uses the filtered position returned by the adapter, not the
						// ad's index in mAds.
						mRecycler.scrollToPosition(mAdapter.indexOf(ad));
					}
					break;
			}
		}
	}
	
	@Override
	public void onFilterChange(Set<String> selectedCategories, boolean showMyAds, boolean showOffers, boolean showDemands) {
		mSelectedCategories = selectedCategories;
		mShowMyAds = showMyAds;
		mShowOffers = showOffers;
		mShowDemands = showDemands;
		refreshUi();
		
		Tracker tracker = ((App) getApplication()).getDefaultTracker();
		// One event is sent for each active flag and one for each selected category. For example,
		// offers on with two categories sends three events, and clearing every filter sends none.
		if (mShowDemands) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.ga_category_ads))
					.setAction(getString(R.string.ga_action_ads_filter))
					.setLabel(getString(R.string.ga_label_ads_filter_demands))
					.build());
		}
		if (mShowOffers) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.ga_category_ads))
					.setAction(getString(R.string.ga_action_ads_filter))
					.setLabel(getString(R.string.ga_label_ads_filter_offers))
					.build());
		}
		if (mShowMyAds) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.ga_category_ads))
					.setAction(getString(R.string.ga_action_ads_filter))
					.setLabel(getString(R.string.ga_label_ads_filter_mine))
					.build());
		}
		for (String category : mSelectedCategories) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.ga_category_ads))
					.setAction(getString(R.string.ga_action_ads_filter))
					.setLabel(category)
					.build());
		}
	}
	
	@Override
	public void onContactUser(ITClassifiedAd ad, ITClassifiedAdReply reply) {
		ITClassifiedAdCategory currentCategory = null;
		// The loop does not stop at a match, so if keys repeat the last match wins. Without a
		// match, or before the categories have loaded, the dialog gets null.
		for (ITClassifiedAdCategory category : mAdsCategories) {
			if (TextUtils.equals(category.key, ad.category)) {
				currentCategory = category;
			}
		}
		
		ContactDialogFragment dialog = ContactDialogFragment.newInstance(ad, reply, currentCategory);
		dialog.show(getSupportFragmentManager(), "ContactDialogFragment");
		
		Tracker tracker = ((App) getApplication()).getDefaultTracker();
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(getString(R.string.ga_category_ads))
				.setAction(getString(R.string.ga_action_ads_contact))
				.setLabel(ad.category)
				.build());
	}
	
	@Override
	public void onDeleteAd(final ITClassifiedAd ad, final int position) {
		mClassifiedAdApi.updateVisibility(ad.id, ITClassifiedAd.Visibility.HIDDEN, new ITApiCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				// The position is read again when the call succeeds, because the filtered list may
				// have changed while the request was running.
				int position = mAdapter.indexOf(ad);
				mAds.remove(ad);
				mAdapter.removeAd(position);
				
				// Undo asks the server to make the ad public again; it does not restore the ad
				// locally until that call succeeds.
				Snackbar.make(mRootView, R.string.ad_deleted, Snackbar.LENGTH_LONG).setAction(R.string.action_undo, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						undoDeleteAd(ad);
					}
				}).show();
				
				// Value is the age of the ad in days
				Tracker tracker = ((App) getApplication()).getDefaultTracker();
				// The division is whole-number. An ad created 36 hours ago reports 1, and one
				// created less than a day ago reports 0.
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory(getString(R.string.ga_category_ads))
						.setAction(getString(R.string.ga_action_ads_delete))
						.setLabel(ad.category)
						.setValue((System.currentTimeMillis() - ad.creationDate) / DateUtils.DAY_IN_MILLIS)
						.build());
			}
			
			@Override
			public void onFailure(int status, String message) {
				String error = ITApiError.getHumanReadableMessage(AdsActivity.this, status, message);
				Snackbar.make(mRootView, error, Snackbar.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void onToggleReply(final ITClassifiedAd ad, final int position) {
		// Replying first fetches the current user. The profile must have a full name and at least
		// a phone or an email, so a name with only an email passes, while a missing name always
		// leads to the profile dialog.
		if (!ad.hasMyReply) {
			mUserApi.getCurrentUser(new ITApiCallback<ITUser>() {
				@Override
				public void onSuccess(ITUser user) {
					if (TextUtils.isEmpty(user.getFullName()) || (TextUtils.isEmpty(user.getOnePhone()) && TextUtils.isEmpty(user.email))) {
						new RedirectUserProfileDialogFragment().show(getSupportFragmentManager(), "RedirectUserProfileDialogFragment");
					} else {
						mClassifiedAdApi.reply(ad.id, user, new ITApiCallback<Void>() {
							@Override
							public void onSuccess(Void result) {
								ad.hasMyReply = true;
								// The list is redrawn whole, as the captured adapter position may
								// no longer point at this ad when the call returns.
								mAdapter.notifyDataSetChanged();
								
								Tracker tracker = ((App) getApplication()).getDefaultTracker();
								tracker.send(new HitBuilders.EventBuilder()
										.setCategory(getString(R.string.ga_category_ads))
										.setAction(getString(R.string.ga_action_ads_reply))
										.setLabel(ad.category)
										.build());
							}
							
							@Override
							public void onFailure(int status, String message) {
								String error = ITApiError.getHumanReadableMessage(AdsActivity.this, status, message);
								Snackbar.make(mRootView, error, Snackbar.LENGTH_LONG).show();
							}
						});
					}
				}
				
				@Override
				public void onFailure(int status, String message) {
					String error = ITApiError.getHumanReadableMessage(AdsActivity.this, status, message);
					Snackbar.make(mRootView, error, Snackbar.LENGTH_LONG).show();
				}
			});
		} else {
			// Cancelling needs no profile check and changes only the local flag once it succeeds.
			mClassifiedAdApi.cancelReply(ad.id, new ITApiCallback<Void>() {
				@Override
				public void onSuccess(Void result) {
					ad.hasMyReply = false;
					mAdapter.notifyDataSetChanged();
				}
				
				@Override
				public void onFailure(int status, String message) {
					String error = ITApiError.getHumanReadableMessage(AdsActivity.this, status, message);
					Snackbar.make(mRootView, error, Snackbar.LENGTH_LONG).show();
				}
			});
		}
	}
	
	@Override
	public void onKeepAd(final ITClassifiedAd ad, final int position) {
		mClassifiedAdApi.renew(ad.id, new ITApiCallback<ITClassifiedAdExpiry>() {
			@Override
			public void onSuccess(ITClassifiedAdExpiry expiry) {
				// The renewed expiry is written into the shared ad object, and the whole list is
				// redrawn because the position may be stale.
				ad.expirationDate = expiry.expirationDate;
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(int status, String message) {
				String error = ITApiError.getHumanReadableMessage(AdsActivity.this, status, message);
				Snackbar.make(mRootView, error, Snackbar.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * If restoring fails, the ad stays hidden on the server and absent from the list; only the
	 * snackbar reports it.
	 */
	private void undoDeleteAd(final ITClassifiedAd ad) {
		mClassifiedAdApi.updateVisibility(ad.id, ITClassifiedAd.Visibility.PUBLIC, new ITApiCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				// The restored ad is re-sorted into mAds like a new one and shown again with the
				// active filter.
				mAds.add(ad);
				AdHelper.sort(mAds);
				refreshUi();
			}
			
			@Override
			public void onFailure(int status, String message) {
				String error = ITApiError.getHumanReadableMessage(AdsActivity.this, status, message);
				Snackbar.make(mRootView, error, Snackbar.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * On failure the categories keep their previous contents, which are empty at startup.
	 */
	private void loadAdsCategories() {
		mClassifiedAdApi.getCategories(new ITApiCallback<List<ITClassifiedAdCategory>>() {
			@Override
			public void onSuccess(List<ITClassifiedAdCategory> categories) {
				mAdsCategories.clear();
				mAdsCategories.addAll(categories);
				mAdapter.setAdsCategories(categories);
			}
			
			@Override
			public void onFailure(int status, String message) {
				// Do nothing
			}
		});
	}
	
	private void loadAds() {
		// The spinner is cleared in both callbacks, so each started load ends it.
		mRefreshLayout.setRefreshing(true);
		
		mClassifiedAdApi.get(new ITApiCallback<List<ITClassifiedAd>>() {
			@Override
			public void onSuccess(List<ITClassifiedAd> ads) {
				// The server's list fully replaces mAds, so ads added or restored locally are
				// replaced by whatever the server returns.
				AdHelper.sort(ads);
				mAds.clear();
				mAds.addAll(ads);
				refreshUi();
				mRefreshLayout.setRefreshing(false);
				
				// Highlighting happens after refreshUi has given the adapter its filtered list, so
				// ids the filter hides are not shown.
				if (!mSelectedAdIds.isEmpty()) {
					mAdapter.highlightAdsWithIds(mSelectedAdIds);
					for (ITClassifiedAd ad : mAds) {
						// Only the first queued id decides the scroll target, at its position in
						// the filtered list; a filtered-out ad (-1) scrolls nowhere.
						if (TextUtils.equals(ad.id, mSelectedAdIds.get(0))) {
							mRecycler.scrollToPosition(mAdapter.indexOf(ad));
							break;
						}
					}
					mSelectedAdIds.clear();
				}
				
				// Only a successful load clears the three ad categories' system notifications and
				// unread records; a failed load leaves them in place.
				NotificationHelper.cancelNotifications(AdsActivity.this, ITSubscription.Category.CLASSIFIED_AD);
				NotificationHelper.cancelNotifications(AdsActivity.this, ITSubscription.Category.CLASSIFIED_AD_REPLY);
				NotificationHelper.cancelNotifications(AdsActivity.this, ITSubscription.Category.CLASSIFIED_AD_EXPIRY);
				NotificationHelper.deleteUnreadNotifications(AdsActivity.this, ITSubscription.Category.CLASSIFIED_AD);
				NotificationHelper.deleteUnreadNotifications(AdsActivity.this, ITSubscription.Category.CLASSIFIED_AD_REPLY);
				NotificationHelper.deleteUnreadNotifications(AdsActivity.this, ITSubscription.Category.CLASSIFIED_AD_EXPIRY);
			}
			
			@Override
			public void onFailure(int status, String message) {
				String error = ITApiError.getHumanReadableMessage(AdsActivity.this, status, message);
				Snackbar.make(mRootView, error, Snackbar.LENGTH_LONG).show();
				mRefreshLayout.setRefreshing(false);
			}
		});
	}
	
	/**
	 * The checks combine with AND: each active condition must hold. For example, categories {"x"}
	 * with offers on keep only offers in x, and "my ads" keeps ads that are the user's own or that
	 * the user has replied to.
	 */
	private void refreshUi() {
		List<ITClassifiedAd> filteredAds = new ArrayList<>();
		for (ITClassifiedAd ad : mAds) {
			if (mSelectedCategories.isEmpty() || mSelectedCategories.contains(ad.category)) {
				if (!mShowMyAds || ad.isMine || ad.hasMyReply) {
					if (!mShowOffers || ad.type == ITClassifiedAd.Type.OFFER) {
						if (!mShowDemands || ad.type == ITClassifiedAd.Type.DEMAND) {
							filteredAds.add(ad);
						}
					}
				}
			}
		}
		mAdapter.setAds(filteredAds);
		// The empty text depends on the filtered count, so it shows when the filter hides every ad
		// even if mAds is not empty.
		mEmptyTextView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
	}
	
}
