/*
 * Shows a notification center screen: it loads the current user, then fetches the subscriptions
 * for the categories named in the launch intent (every category when none are given) and fills a
 * list adapter. The adapter reports email and push toggles back through the listener methods. Each
 * of those changes the subscription object, calls the matching subscribe or unsubscribe endpoint
 * with a null callback, and refreshes that row. A dialog fragment lets the user edit both channels
 * at once; on OK it calls onSubscriptionChanged, which runs only the listener methods whose
 * channel actually flipped. The loaded user is kept as JSON across state saving because the email
 * handlers read its address.
 */
package eu.dalbetix.sdk.internal.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.iid.InstanceID;

import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITApiError;
import eu.dalbetix.sdk.api.ITNotificationApi;
import eu.dalbetix.sdk.api.ITRetrofitUtils;
import eu.dalbetix.sdk.api.ITUserApi;
import eu.dalbetix.sdk.internal.R;
import eu.dalbetix.sdk.internal.model.ITPSubscription;
import eu.dalbetix.sdk.internal.ui.adapter.ITPSubscriptionAdapter;
import eu.dalbetix.sdk.internal.util.ITPGcmHelper;
import eu.dalbetix.sdk.model.ITSubscription;
import eu.dalbetix.sdk.model.ITUser;

import java.util.ArrayList;
import java.util.List;

public class ITPNotificationCenterActivity extends AppCompatActivity implements ITPSubscriptionAdapter.OnSubscriptionChangeListener {

    private ITUserApi mUserApi;
    private ITNotificationApi mNotificationApi;

    /**
     * Set only when getCurrentUser succeeds or when it is restored from saved state; the email
     * handlers read mUser.email from it.
     */
    private ITUser mUser;
    private ITPSubscriptionAdapter mAdapter;

    private View mEmptyView;
    private ProgressBar mProgressBar;


    /**
     * Intent extra holding a Parcelable array of ITSubscription.Category values; when it is
     * missing or empty, all categories are requested.
     */
    public static final String EXTRA_CATEGORIES = "EXTRA_CATEGORIES";

    /**
     * Bundle key for the user serialized with the shared Gson instance.
     */
    private static final String STATE_USER = "STATE_USER";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.itp_activity_notification_center);

        mUserApi = new ITUserApi(this);
        mNotificationApi = new ITNotificationApi(this);
        // A dialog restored with the screen may be answered before the user is loaded again.
        if (savedInstanceState != null) {
            mUser = ITRetrofitUtils.getGson().fromJson(savedInstanceState.getString(STATE_USER), ITUser.class);
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.notifications_center);

        mEmptyView = findViewById(R.id.text_empty);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);

        mAdapter = new ITPSubscriptionAdapter();
        mAdapter.setListener(this);

        final RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setAdapter(mAdapter);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(this));

        // Each element is cast to Category, so any other Parcelable type in this extra throws
        // ClassCastException. For example, an extra with two categories yields a two-element
        // array, and no extra yields Category.values().
        final Parcelable[] categoryParcelables = getIntent().getParcelableArrayExtra(EXTRA_CATEGORIES);
        final ITSubscription.Category[] categories;
        if (categoryParcelables == null || categoryParcelables.length == 0) {
            categories = ITSubscription.Category.values();
        } else {
            categories = new ITSubscription.Category[categoryParcelables.length];
            for (int i = 0; i < categoryParcelables.length; i++) {
                categories[i] = (ITSubscription.Category) categoryParcelables[i];
            }
        }

        // This runs on every creation, including after recreation, so the user is fetched again
        // even when mUser was restored.
        loadSubscriptions(categories);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_USER, ITRetrofitUtils.getGson().toJson(mUser));
    }

    /**
     * The two requests are chained: subscriptions are requested only after the user arrives, so
     * mUser is already set before any row can report a toggle. A failure at either step shows the
     * readable error in a snackbar, shows the empty view and hides the progress bar.
     */
    private void loadSubscriptions(final ITSubscription.Category... categories) {
        mUserApi.getCurrentUser(new ITApiCallback<ITUser>() {
            @Override
            public void onSuccess(final ITUser user) {
                mUser = user;
                mNotificationApi.get(categories, new ITApiCallback<List<ITSubscription>>() {
                    @Override
                    public void onSuccess(final List<ITSubscription> result) {
                        // The progress bar is hidden in both outcomes; an empty result leaves the
                        // adapter untouched and shows only the empty view.
                        mProgressBar.setVisibility(View.INVISIBLE);
                        if (result.isEmpty()) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mAdapter.setItems(result);
                        }
                    }

                    @Override
                    public void onFailure(final int httpCode, final String error) {
                        final String message = ITApiError.getHumanReadableMessage(ITPNotificationCenterActivity.this, httpCode, error);
                        Snackbar.make(mEmptyView, message, Snackbar.LENGTH_LONG).show();
                        mEmptyView.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onFailure(final int httpCode, final String error) {
                final String message = ITApiError.getHumanReadableMessage(ITPNotificationCenterActivity.this, httpCode, error);
                // The snackbar is anchored on the empty view.
                Snackbar.make(mEmptyView, message, Snackbar.LENGTH_LONG).show();
                mEmptyView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onEmailSubscriptionChange(final ITSubscription subscription, final boolean isEmailEnabled) {
        if (isEmailEnabled) {
            if (TextUtils.isEmpty(mUser.email)) {
                subscription.emails = new String[0];
                new UpdateUserInfoDialogFragment().show(getSupportFragmentManager(), "UpdateUserInfoDialogFragment");
            } else {
                subscription.emails = new String[]{mUser.email};
                mNotificationApi.subscribeToEmailNotifications(subscription.category, mUser.email, null);
            }
        } else {
            subscription.emails = new String[0];
            mNotificationApi.unsubscribeFromEmailNotifications(subscription.category, mUser.email, null);
        }
        mAdapter.updateItem(subscription);
    }

    @Override
    public void onPushSubscriptionChange(final ITSubscription subscription, final boolean isPushEnabled) {
        // The instance ID is read in both branches because it identifies this device in the push
        // token and in the unsubscribe call.
        final String instanceId = InstanceID.getInstance(this).getId();
        if (isPushEnabled) {
            final String gcmToken = ITPGcmHelper.getGcmToken(this);
            // Any existing push tokens are replaced by a single Android token for this device.
            subscription.push = new ITSubscription.PushToken[]{new ITSubscription.PushToken(ITSubscription.Platform.ANDROID, instanceId, gcmToken)};
            mNotificationApi.subscribeToGcmPushNotifications(subscription.category, instanceId, gcmToken, null);

        } else {
            subscription.push = new ITSubscription.PushToken[0];
            mNotificationApi.unsubscribeFromGcmPushNotifications(subscription.category, instanceId, null);
        }
        mAdapter.updateItem(subscription);
    }

    @Override
    public void onShowSubscription(final ITSubscription subscription) {
        SubscriptionDialogFragment
                .newInstance(subscription)
                .show(getSupportFragmentManager(), "SubscriptionDialogFragment");
    }

    /**
     * The old state of each channel counts as on only when its array is non-null and non-empty; a
     * null array counts as off. Example: emails [] and push [token] with newEmail true and newPush
     * true runs only the email handler.
     */
    private void onSubscriptionChanged(final ITSubscription subscription, final boolean newEmail, final boolean newPush) {
        final boolean oldEmail = subscription.emails != null && subscription.emails.length > 0;
        final boolean oldPush = subscription.push != null && subscription.push.length > 0;

        // Trigger email item action (disable or enable or none)
        if (oldEmail != newEmail) {
            onEmailSubscriptionChange(subscription, newEmail);
        }

        // Trigger push item action (disable or enable or none)
        if (oldPush != newPush) {
            onPushSubscriptionChange(subscription, newPush);
        }
    }

    /**
     * Multi-choice dialog with one item per channel that the subscription carries. The
     * subscription travels in the fragment arguments as a Parcelable.
     */
    public static class SubscriptionDialogFragment extends DialogFragment {

        private static final String ARG_SUBSCRIPTION = "ARG_SUBSCRIPTION";

        public static SubscriptionDialogFragment newInstance(final ITSubscription subscription) {
            final SubscriptionDialogFragment fragment = new SubscriptionDialogFragment();
            final Bundle args = new Bundle();
            args.putParcelable(ARG_SUBSCRIPTION, subscription);
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final ITSubscription subscription = getArguments().getParcelable(ARG_SUBSCRIPTION);

            // Create the subscription item list
            final List<String> itemLabels = new ArrayList<>();
            final List<Boolean> itemSelections = new ArrayList<>();

            // Count the items and store the positions of email and push
            int count = 0;
            // A position of -1 means the channel's array is null, so that channel gets no item. An
            // empty array still shows as an unchecked item. Example: emails null and push [] give
            // one unchecked push item at position 0, and emailPosition stays -1.
            int emailPosition = -1;
            int pushPosition = -1;
            if (subscription != null) {
                if (subscription.emails != null) {
                    emailPosition = count;
                    count++;
                    itemLabels.add(getContext().getString(R.string.notifications_type_email));
                    itemSelections.add(subscription.emails.length > 0);
                }
                if (subscription.push != null) {
                    pushPosition = count;
                    count++;
                    itemLabels.add(getContext().getString(R.string.notifications_type_push));
                    itemSelections.add(subscription.push.length > 0);
                }
            }

            // Finals to close the actions
            final int finalEmailPosition = emailPosition;
            final int finalPushPosition = pushPosition;

            // Create items and data arrays
            final CharSequence[] items = new CharSequence[itemLabels.size()];
            // Both arrays match the list sizes, which equal count, so the copy loop fills them
            // completely.
            final boolean[] selections = new boolean[itemSelections.size()];

            // Fill the array with found values
            for (int i = 0; i < count; i++) {
                items[i] = itemLabels.get(i);
                selections[i] = itemSelections.get(i);
            }

            // With no subscription, the dialog has an empty title and no items.
            final CharSequence title = subscription == null ? "" : ITPSubscription.getLabel(getContext(), subscription);

            // Create the list dialog
            return new AlertDialog.Builder(getContext(), R.style.IntentTheme_Dialog_Alert)

                    // Set the message and buttons
                    .setTitle(title)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // A channel without an item reports false. Its old state is also
                            // false, because a null array counts as off, so onSubscriptionChanged
                            // leaves it unchanged.
                            final boolean newEmail = finalEmailPosition >= 0 && selections[finalEmailPosition];
                            final boolean newPush = finalPushPosition >= 0 && selections[finalPushPosition];
                            ((ITPNotificationCenterActivity) getActivity()).onSubscriptionChanged(subscription, newEmail, newPush);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)

                    // Set the items and clicks
                    .setMultiChoiceItems(items, selections, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
                            // The selections array is shared with the OK handler, so checks
                            // accumulate until OK is pressed. Cancel passes no listener and simply
                            // discards them.
                            selections[which] = isChecked;
                        }
                    })

                    // Create the dialog
                    .create();
        }

    }

    /**
     * Message-only dialog shown when email is enabled without a stored address; its OK button only
     * dismisses it.
     */
    public static class UpdateUserInfoDialogFragment extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            return new AlertDialog.Builder(getContext(), R.style.IntentTheme_Dialog_Alert)

                    // Set the message
                    .setMessage(R.string.user_profile_warning_email)
                    .setPositiveButton(android.R.string.ok, null)

                    // Create the dialog
                    .create();
        }

    }

}
