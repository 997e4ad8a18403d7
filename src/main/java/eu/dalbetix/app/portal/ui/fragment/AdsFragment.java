/*
 * Shows the classified ads from the ad API as a sorted, filterable list and lets the user add,
 * delete (with undo), renew, reply to, or contact the author of an ad. loadAds fills mAds with
 * every ad in sorted order, and refreshUi builds the visible subset from mAds using the filter
 * state that the child AdsFilterFragment pushes through onFilterChange. The adapter only ever
 * holds that filtered copy, but it shares the ad objects with mAds, so changing a field on an ad
 * shows in both. Adapter events come back through the listener methods, call the API, and change
 * mAds or the ad itself only after the server succeeds. Injection in onCreate and view setup in
 * onViewCreated must both finish before onActivityCreated starts the first loads.
 */
package eu.dalbetix.app.portal.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.AdHelper;
import eu.dalbetix.app.portal.model.NotificationHelper;
import eu.dalbetix.app.portal.ui.activity.NewAdActivity;
import eu.dalbetix.app.portal.ui.adapter.AdAdapter;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * Acts as the listener for two sources: adapter row events and the child filter fragment's filter
 * changes.
 */
public class AdsFragment extends Fragment implements AdAdapter.OnClassifiedAdEventListener, AdsFilterFragment.OnFilterChangeListener {

    // Requests
    private static final int REQUEST_NEW_AD = 0;

    // Views
    private View mRootView;
    private TextView mEmptyTextView;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecycler;
    private AdAdapter mAdapter;
    private Button mFilterButton;

    // Data
    private ArrayList<ITClassifiedAdCategory> mAdsCategories = new ArrayList<>();
    /**
     * Holds every loaded ad, sorted, whatever the filters are; the adapter positions index the
     * filtered list, not this one.
     */
    private List<ITClassifiedAd> mAds = new ArrayList<>();
    /**
     * An empty set turns the category filter off, so ads of every category pass.
     */
    private Set<String> mSelectedCategories = new HashSet<>();
    /**
     * Each checked flag adds one more condition that an ad must meet to be shown.
     */
    private boolean mShowMyAds;
    private boolean mShowOffers;
    private boolean mShowDemands;

    // Injection
    @Inject
    ITClassifiedAdApi mClassifiedAdApi;
    @Inject
    ITUserApi mUserApi;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection runs here, before onActivityCreated uses mClassifiedAdApi and mUserApi.
        super.onCreate(savedInstanceState);
        // Inject
        Injector.inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ads, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Serves as the anchor view for every Snackbar this fragment shows.
        mRootView = view.findViewById(R.id.layout_root);
        mEmptyTextView = (TextView) view.findViewById(R.id.ads_text_empty);

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ads_refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.accent);
        // A pull-to-refresh reloads only the ads; the categories are not fetched again.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAds();
            }
        });

        mAdapter = new AdAdapter();
        mAdapter.setOnClassifiedAdEventListener(this);

        mRecycler = (RecyclerView) view.findViewById(R.id.ads_recycler);
        mRecycler.setAdapter(mAdapter);
        // Tells the RecyclerView that adapter changes don't resize it, which saves a layout pass.
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.addItemDecoration(new ITPSpacingItemDecoration(getContext().getResources().getDimension(R.dimen.itp_recycler_item_offset)));

        view.findViewById(R.id.ads_button_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getContext(), NewAdActivity.class);
                // Passes whatever categories have loaded so far, which is an empty list if the
                // category request hasn't succeeded yet.
                intent.putParcelableArrayListExtra(NewAdActivity.EXTRA_CATEGORIES, mAdsCategories);

                // The activity is started through the parent fragment with REQUEST_NEW_AD, the
                // code that onActivityResult checks for.
                getParentFragment().startActivityForResult(intent, REQUEST_NEW_AD);
            }
        });

        mFilterButton = (Button) view.findViewById(R.id.ads_button_filters);

        // Add filter fragment
        AdsFilterFragment filterFragment = new AdsFilterFragment();
        filterFragment.setOnFilterChangeListener(this);
        // replace runs on every onViewCreated, so a new filter fragment, with this listener set,
        // takes over the container from any earlier one.
        getChildFragmentManager().beginTransaction().replace(R.id.ads_layout_filters, filterFragment).commit();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The two requests run independently and their responses can arrive in either order, so
        // the ads may be drawn before the adapter receives the categories.
        loadAdsCategories();
        loadAds();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result data is read only after both checks pass.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_NEW_AD) {
            final ITClassifiedAd newAd = data.getParcelableExtra(NewAdActivity.EXTRA_NEW_AD);
            // With no ad in the result, the list is left as it is.
            if (newAd != null) {
                // Insert ad in adapter
                mAds.add(newAd);
                // The new ad is placed by sort order in mAds, and the adapter shows it there if it
                // passes the current filters.
                AdHelper.sort(mAds);
                refreshUi();

                // Scroll to new ad
                mRecycler.scrollToPosition(mAdapter.indexOf(newAd));
            }

        }
    }

    @Override
    public void onFilterChange(Set<String> selectedCategories, boolean mineIsChecked, boolean offerIsChecked, boolean demandIsChecked) {
        // Store filters
        mSelectedCategories = selectedCategories;
        mShowMyAds = mineIsChecked;
        mShowOffers = offerIsChecked;
        mShowDemands = demandIsChecked;

        // Refresh UI
        refreshUi();

        // Send event to Google Analytics
        final Tracker tracker = ((App) getActivity().getApplication()).getDefaultTracker();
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
    public void onContactUser(final ITClassifiedAd ad, final ITClassifiedAdReply reply) {
        // The tracker is captured here so the sheet's click listener can send the contact-method
        // event later.
        final Tracker tracker = ((App) getActivity().getApplication()).getDefaultTracker();

        // Send Event to Google Analytics
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category_ads))
                .setAction(getString(R.string.ga_action_ads_contact))
                .setLabel(ad.category)
                .build());

        // Create bottom sheet
        final BottomSheet.Builder builder = new BottomSheet.Builder(getActivity())
                .grid()
                .title(getString(R.string.contact_user, reply.contactName));

        // Add phone options if phone is set
        if (!TextUtils.isEmpty(reply.contactPhone)) {
            // Call and SMS appear only if a phone number is set and the device has telephony, so
            // on a device without telephony a reply with only a phone number gets a sheet with
            // just its title.
            if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                builder.sheet(R.id.contact_sheet_call, R.drawable.ic_contact_call, R.string.contact_call);
                builder.sheet(R.id.contact_sheet_sms, R.drawable.ic_contact_sms, R.string.contact_sms);
            }
        }

        // Add mail option if mail is set
        if (!TextUtils.isEmpty(reply.contactEmail)) {
            builder.sheet(R.id.contact_sheet_email, R.drawable.ic_contact_email, R.string.contact_email);
        }

        // Each item sets the event label in the switch, and the event is sent after the switch for
        // whichever item was chosen.
        builder.listener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_ads))
                        .setAction(getString(R.string.ga_action_ads_contact_by));

                switch (item.getItemId()) {
                    case R.id.contact_sheet_call:
                        // Send Event to Google Analytics
                        eventBuilder.setLabel(getString(R.string.ga_label_ads_contact_by_phone));

                        // Call user
                        final Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL opens the dialer with the number already filled in, without
                        // placing the call, so no call permission is needed.
                        callIntent.setData(Uri.parse("tel:" + reply.contactPhone));
                        // Starts the target activity in a new task.
                        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(callIntent);
                        break;
                    case R.id.contact_sheet_sms:
                        // Send Event to Google Analytics
                        eventBuilder.setLabel(getString(R.string.ga_label_ads_contact_by_sms));

                        // Send sms
                        final Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                        // The smsto: scheme with ACTION_SENDTO opens a messaging app addressed to
                        // the number.
                        smsIntent.setData(Uri.parse("smsto:" + reply.contactPhone));
                        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(smsIntent);
                        break;
                    case R.id.contact_sheet_email:
                        // Send Event to Google Analytics
                        eventBuilder.setLabel(getString(R.string.ga_label_ads_contact_by_mail));

                        // Find category for ad
                        ITClassifiedAdCategory adCategory = null;
                        // Linear search that stops at the first category whose key matches the
                        // ad's category.
                        final Iterator<ITClassifiedAdCategory> iterator = mAdsCategories.iterator();
                        while (adCategory == null && iterator.hasNext()) {
                            final ITClassifiedAdCategory category = iterator.next();
                            if (TextUtils.equals(category.key, ad.category)) {
                                adCategory = category;
                            }
                        }

                        // Send e-mail
                        final Intent mailIntent = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 MIME type limits the apps offered to ones that handle
                        // email.
                        mailIntent.setType("message/rfc822");
                        // EXTRA_EMAIL expects a String array, even for a single address.
                        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{reply.contactEmail});
                        // The subject uses the category label, or falls back to the raw category
                        // key when categories haven't loaded or none matches.
                        mailIntent.putExtra(Intent.EXTRA_SUBJECT, adCategory != null ? adCategory.getLabel() : ad.category);
                        mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mailIntent);
                        break;
                }

                // Send event to Google Analytics
                tracker.send(eventBuilder.build());

                // Returning true marks the click as handled.
                return true;
            }
        });

        // Show contact menu
        builder.show();
    }

    @Override
    public void onDeleteAd(final ITClassifiedAd ad, final int position) {
        // Update ad visibility
        mClassifiedAdApi.updateVisibility(ad.id, ITClassifiedAd.Visibility.HIDDEN, new ITApiCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                if (isAdded()) {
                    // Hide ad
                    final int position = mAdapter.indexOf(ad);
                    // The ad is removed from mAds as well as the adapter, so a later refreshUi
                    // won't show it again.
                    mAds.remove(ad);
                    mAdapter.removeAd(position);

                    // Update empty text view visibility
                    mEmptyTextView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);

                    // Display confirmation message
                    Snackbar.make(mRootView, R.string.ad_deleted, Snackbar.LENGTH_LONG)
                            .setAction(R.string.action_undo, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Undo restores the same ad object that was removed.
                                    undoDeleteAd(ad);
                                }
                            })
                            .show();

                    // Track event
                    final Tracker tracker = ((App) getActivity().getApplication()).getDefaultTracker();
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.ga_category_ads))
                            .setAction(getString(R.string.ga_action_ads_delete))
                            .setLabel(ad.category)
                            .setValue((System.currentTimeMillis() - ad.creationDate) / DateUtils.DAY_IN_MILLIS) // Ad longevity in days
                            .build());
                }
            }

            @Override
            public void onFailure(int httpCode, String errorBody) {
                if (isAdded()) {
                    // Turns the HTTP code and error body into a message the user can read.
                    final String label = ITApiError.getHumanReadableMessage(getContext(), httpCode, errorBody);
                    Snackbar.make(mRootView, label, Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onToggleReply(final ITClassifiedAd ad, final int position) {
        // hasMyReply decides the action: reply if the user hasn't replied yet, otherwise cancel
        // the existing reply.
        if (!ad.hasMyReply) {
            // Retrieve user info
            mUserApi.getCurrentUser(new ITApiCallback<ITUser>() {
                @Override
                public void onSuccess(ITUser user) {
                    if (isAdded()) {
                        // Check user info
                        if (TextUtils.isEmpty(user.getFullName()) || (TextUtils.isEmpty(user.getOnePhone()) && TextUtils.isEmpty(user.email))) {
                            // Display dialog
                            new RedirectUserProfileDialogFragment().show(getChildFragmentManager(), "RedirectUserProfileDialogFragment");
                        } else {
                            // Reply to ad
                            mClassifiedAdApi.reply(ad.id, user, new ITApiCallback<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    // The local flag changes only after the server confirms the
                                    // reply, so a failed request leaves the row as it was.
                                    if (isAdded()) {
                                        // Update ad
                                        ad.hasMyReply = true;
                                        // The list is redrawn whole: the adapter position
                                        // captured at tap time is stale if the list changed
                                        // during the network round trip.
                                        mAdapter.notifyDataSetChanged();

                                        // Send Event to Google Analytics
                                        ((App) getActivity().getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                                                .setCategory(getString(R.string.ga_category_ads))
                                                .setAction(getString(R.string.ga_action_ads_reply))
                                                .setLabel(ad.category)
                                                .build());
                                    }
                                }

                                @Override
                                public void onFailure(int httpCode, String errorBody) {
                                    if (isAdded()) {
                                        final String label = ITApiError.getHumanReadableMessage(getContext(), httpCode, errorBody);
                                        Snackbar.make(mRootView, label, Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(int httpCode, String errorBody) {
                    if (isAdded()) {
                        final String label = ITApiError.getHumanReadableMessage(getContext(), httpCode, errorBody);
                        Snackbar.make(mRootView, label, Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // Cancel reply
            mClassifiedAdApi.cancelReply(ad.id, new ITApiCallback<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    if (isAdded()) {
                        // Update ad
                        ad.hasMyReply = false;
                        // The ad object is shared with the adapter, so a full redraw is enough to
                        // show the new flag.
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int httpCode, String errorBody) {
                    if (isAdded()) {
                        final String label = ITApiError.getHumanReadableMessage(getContext(), httpCode, errorBody);
                        Snackbar.make(mRootView, label, Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void onKeepAd(final ITClassifiedAd ad, final int position) {
        // Renewal asks the server for a new expiry date, and the date it returns replaces the ad's
        // expiration date.
        mClassifiedAdApi.renew(ad.id, new ITApiCallback<ITClassifiedAdExpiry>() {
            @Override
            public void onSuccess(ITClassifiedAdExpiry newExpiry) {
                if (isAdded()) {
                    ad.expirationDate = newExpiry.expirationDate;
                    // The updated date shows because the adapter holds the same ad object.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int httpCode, String errorBody) {
                if (isAdded()) {
                    final String label = ITApiError.getHumanReadableMessage(getContext(), httpCode, errorBody);
                    Snackbar.make(mRootView, label, Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Undelete an ad
     *
     * @param ad the ad
     */
    private void undoDeleteAd(final ITClassifiedAd ad) {
        // Update ad visibility
        mClassifiedAdApi.updateVisibility(ad.id, ITClassifiedAd.Visibility.PUBLIC, new ITApiCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Every callback checks isAdded() first, because the response can arrive after the
                // fragment has been detached, when views and context may be gone.
                if (isAdded()) {
                    // Show ad
                    mAds.add(ad);
                    // Sorting puts the restored ad back at its place in the sort order, not at the
                    // end of the list.
                    AdHelper.sort(mAds);
                    // The list and its filters may have changed since the deletion, so the list is
                    // shown again from mAds with the current filters, which also sets the empty text
                    refreshUi();
                }
            }

            @Override
            public void onFailure(int httpCode, String errorBody) {
                if (isAdded()) {
                    final String label = ITApiError.getHumanReadableMessage(getContext(), httpCode, errorBody);
                    Snackbar.make(mRootView, label, Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    private void loadAdsCategories() {
        // Categories feed the new-ad screen, the adapter and the email subject.
        mClassifiedAdApi.getCategories(new ITApiCallback<List<ITClassifiedAdCategory>>() {
            @Override
            public void onSuccess(List<ITClassifiedAdCategory> categories) {
                if (isAdded()) {
                    // Refresh categories for fragment
                    mAdsCategories.clear();
                    // Clearing and refilling keeps the same ArrayList instance instead of
                    // replacing it.
                    mAdsCategories.addAll(categories);

                    // Refresh categories for adapter
                    mAdapter.setAdsCategories(categories);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorBody) {
                // Ignore failure
            }
        });
    }

    private void loadAds() {
        // The spinner is turned on before the request and turned off in both callbacks, but only
        // while the fragment is still added.
        mRefreshLayout.setRefreshing(true);
        mClassifiedAdApi.get(new ITApiCallback<List<ITClassifiedAd>>() {
            @Override
            public void onSuccess(List<ITClassifiedAd> ads) {
                if (isAdded()) {
                    // The incoming list is sorted before it replaces mAds, so mAds always stays in
                    // sort order.
                    AdHelper.sort(ads);
                    // Clearing and refilling keeps the same mAds instance.
                    mAds.clear();
                    mAds.addAll(ads);

                    refreshUi();

                    mRefreshLayout.setRefreshing(false);

                    // Cancel notifications if fragment is visible
                    if (isVisible() && getParentFragment() instanceof MainFragmentHandset && ((MainFragmentHandset) getParentFragment()).getSelectedTabPosition() == 1) {
                        // The three ad categories are handled: each has its pending notifications
                        // cancelled and its unread records deleted.
                        NotificationHelper.cancelNotifications(getContext(), ITSubscription.Category.CLASSIFIED_AD);
                        NotificationHelper.cancelNotifications(getContext(), ITSubscription.Category.CLASSIFIED_AD_REPLY);
                        NotificationHelper.cancelNotifications(getContext(), ITSubscription.Category.CLASSIFIED_AD_EXPIRY);
                        NotificationHelper.deleteUnreadNotifications(getContext(), ITSubscription.Category.CLASSIFIED_AD);
                        NotificationHelper.deleteUnreadNotifications(getContext(), ITSubscription.Category.CLASSIFIED_AD_REPLY);
                        NotificationHelper.deleteUnreadNotifications(getContext(), ITSubscription.Category.CLASSIFIED_AD_EXPIRY);
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, String errorBody) {
                if (isAdded()) {
                    final String label = ITApiError.getHumanReadableMessage(getContext(), httpCode, errorBody);
                    Snackbar.make(mRootView, label, Snackbar.LENGTH_LONG).show();
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Rebuilds the visible list from all of mAds on every call, so it also picks up ads that were
     * added or removed since the last call.
     */
    private void refreshUi() {
        // Filter ads according to the selected filters
        final List<ITClassifiedAd> filteredAds = new ArrayList<>();
        Iterator<ITClassifiedAd> iterator = mAds.iterator();
        while (iterator.hasNext()) {
            final ITClassifiedAd ad = iterator.next();

            // An ad is skipped if a category filter is active and the ad's category isn't one of
            // the selected ones.
            if (!mSelectedCategories.isEmpty() && !mSelectedCategories.contains(ad.category)) {
                continue;
            }
            // With "mine" checked, an ad passes if the user posted it or has replied to it.
            if (mShowMyAds && !ad.isMine && !ad.hasMyReply) {
                continue;
            }
            // The offer and demand checks each require the ad's type to match the checked flag.
            if (mShowOffers && ad.type != ITClassifiedAd.Type.OFFER) {
                continue;
            }
            if (mShowDemands && ad.type != ITClassifiedAd.Type.DEMAND) {
                continue;
            }

            filteredAds.add(ad);
        }

        // Update adapter
        mAdapter.setAds(filteredAds);

        // Set empty text view visibility
        mEmptyTextView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);

        // Update filter button text color
        if (mSelectedCategories.isEmpty() && !mShowMyAds && !mShowOffers && !mShowDemands) {
            // The button uses the default text color when no filter is active, and the accent
            // color while any filter is active.
            mFilterButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.primary_text_light));
        } else {
            mFilterButton.setTextColor(ContextCompat.getColor(getContext(), R.color.accent));
        }
    }

}
