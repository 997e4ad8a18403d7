/*
 * Shows a participant's manual meter readings from the last three months and lets the user add new
 * readings or edit existing ones through ITPMeterReadingActivity. It also publishes readings that
 * are saved locally but not yet sent. onCreate wires up the views and starts loadUser. It then
 * calls loadData when the network is available, and loadDataOffline when it is not. Both fill
 * mIndexList: removeDuplicates keeps unsynced database indices over matching server ones, and the
 * list is sorted newest first before it goes to the adapter. Each load calls
 * invalidateOptionsMenu, which shows or hides the sync action. sync fans out one publish request
 * per stored value, counts the responses, and onSyncComplete reloads the list.
 */
package eu.dalbetix.sdk.internal.ui.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.analytics.HitBuilders;

import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITApiError;
import eu.dalbetix.sdk.api.ITDataApi;
import eu.dalbetix.sdk.api.ITUserApi;
import eu.dalbetix.sdk.internal.ITPApp;
import eu.dalbetix.sdk.internal.R;
import eu.dalbetix.sdk.internal.model.ITPData;
import eu.dalbetix.sdk.internal.model.ITPEnergy;
import eu.dalbetix.sdk.internal.model.ITPIndex;
import eu.dalbetix.sdk.internal.model.ITPIndexDb;
import eu.dalbetix.sdk.internal.model.ITPSourceType;
import eu.dalbetix.sdk.internal.ui.adapter.ITPIndexHistoryAdapter;
import eu.dalbetix.sdk.internal.ui.widget.ITPDividerItemDecoration;
import eu.dalbetix.sdk.internal.ui.widget.ITPEnergyFloatingActionButton;
import eu.dalbetix.sdk.internal.ui.widget.ITPRecyclerItemClickListener;
import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITDataResult;
import eu.dalbetix.sdk.model.ITEnergy;
import eu.dalbetix.sdk.model.ITUser;
import eu.dalbetix.sdk.util.ITConnectivityHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Intent energy indices history activity.
 */
public class ITPIndexHistoryActivity extends AppCompatActivity implements ITPRecyclerItemClickListener.OnItemClickListener, ITPEnergyFloatingActionButton.OnEnergyClickListener {

    /**
     * Intent extra key for the activity title.
     * If empty, a default title is used.
     */
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    /**
     * Intent extra key for the activity subtitle.
     * Only set when non-empty.
     */
    public static final String EXTRA_SUBTITLE = "EXTRA_SUBTITLE";

    /**
     * Intent extra key for the ID of the participant to load and save data from.
     */
    public static final String EXTRA_PART_ID = "EXTRA_PART_ID";

    /**
     * Intent extra key for whether offline mode is allowed; forwarded to the meter reading activity.
     * Default is false.
     */
    public static final String EXTRA_ALLOW_OFFLINE = "EXTRA_ALLOW_OFFLINE";

    // Request codes

    private static final int REQUEST_METER_READING = 0;

    // Tooltips

    private static final long TOOLTIP_SYNC = 201609161645L;

    /**
     * Energies for which indices can be added from this screen.
     */
    private static final ITEnergy[] ENERGIES = {ITEnergy.CALORIMETRY, ITEnergy.ELEC, ITEnergy.GAS, ITEnergy.WATER};

    private RecyclerView mRecyclerView;

    // Data loader
    private ITDataApi mDataApi;
    private ITUserApi mUserApi;

    /**
     * Participant ID from the launching intent, defaulting to empty when the extra is absent;
     * passed unchanged to every data API call, the local index database query and the meter
     * reading activity.
     */
    private String mPartId = "";

    // User data
    private ITUser mUser;

    // Recycler view
    private ITPIndexHistoryAdapter mRecyclerAdapter;

    // Loading progress bar
    private ContentLoadingProgressBar mLoadingProgressBar;

    // Views
    private View mEmptyView;

    // Data sync in toolbar
    private ProgressBar mSyncProgressBar;
    private Toolbar mToolbar;
    /**
     * True from sync() until onSyncComplete(); while set, onPrepareOptionsMenu hides the sync
     * action so a second sync cannot be started from the menu.
     */
    private boolean mSyncing = false;
    /**
     * Number of unsynced indices sent in the current sync; compared against mSyncResponseCount to
     * detect completion.
     */
    private int mSyncRequestCount = 0;
    /**
     * Counts indices whose publish requests have all answered, whether they succeeded or failed.
     */
    private int mSyncResponseCount = 0;
    /**
     * Set by any failed publish request during a sync; chooses between the failure and success
     * messages in onSyncComplete.
     */
    private boolean mSyncError = false;

    // Index list
    private List<ITPIndex> mIndexList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itp_activity_index_history);
        mEmptyView = findViewById(R.id.itp_text_empty);
        mLoadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.itp_progress);
        mRecyclerView = (RecyclerView) findViewById(R.id.itp_recycler);
        // Energy FAB
        View dimView = findViewById(R.id.itp_layout_dim);
        ITPEnergyFloatingActionButton addIndexButton = (ITPEnergyFloatingActionButton) findViewById(R.id.itp_fab_add_index);
        if (addIndexButton != null) {
            addIndexButton.setDimView(dimView);
            addIndexButton.setEnergies(Arrays.asList(ENERGIES));
            // The button offers the same ENERGIES that loadData queries, and reports the chosen
            // one to onEnergyClick.
            addIndexButton.setListener(this);
        }
        mToolbar = (Toolbar) findViewById(R.id.itp_toolbar);
        setSupportActionBar(mToolbar);
        mSyncProgressBar = (ProgressBar) findViewById(R.id.itp_progress_toolbar);

        // Toolbar title and subtitle
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String subtitle = getIntent().getStringExtra(EXTRA_SUBTITLE);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            if (!TextUtils.isEmpty(title)) {
                ab.setTitle(title);
            } else {
                ab.setTitle(R.string.indices);
            }
            if (!TextUtils.isEmpty(subtitle)) {
                ab.setSubtitle(subtitle);
            }
        }

        // The hasExtra check keeps mPartId non-null, since getStringExtra returns null for a
        // missing key.
        mPartId = getIntent().hasExtra(EXTRA_PART_ID) ? getIntent().getStringExtra(EXTRA_PART_ID) : "";

        // Recycler view
        mRecyclerAdapter = new ITPIndexHistoryAdapter();
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerView.addItemDecoration(new ITPDividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // Taps arrive in onItemClick with the adapter position, which is then used as an index
        // into mIndexList.
        mRecyclerView.addOnItemTouchListener(new ITPRecyclerItemClickListener(this, this));

        // API
        mUserApi = new ITUserApi(this);
        mDataApi = new ITDataApi(this);

        // User
        loadUser();

        // List
        if (ITConnectivityHelper.isNetworkAvailable(this)) {
            loadData();
        }
        else {
            loadDataOffline();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.itp_sync, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after every invalidateOptionsMenu call, so each load and sync step
        // re-evaluates whether the sync action is visible.
        if (!isAllDataSynced() && !mSyncing) {
            menu.findItem(R.id.itp_menu_action_sync).setVisible(true);
            // Tooltip on sync button
            new ShowcaseView.Builder(this)
                    .hideOnTouchOutside()
                    .setContentText(R.string.data_sync_tooltip)
                    // ActionItemTarget needs a window action bar, which a Toolbar is not: the
                    // sync item's view is looked up when the tooltip is placed
                    .setTarget(new Target() {
                        @Override
                        public Point getPoint() {
                            return new ViewTarget(R.id.itp_menu_action_sync, ITPIndexHistoryActivity.this).getPoint();
                        }
                    })
                    .setStyle(R.style.IntentTheme_ShowcaseView)
                    .singleShot(TOOLTIP_SYNC)
                    .build();
        }
        else {
            menu.findItem(R.id.itp_menu_action_sync).setVisible(false);
        }
        // singleShot with TOOLTIP_SYNC makes ShowcaseView show the tooltip only once for that ID,
        // even though this method runs many times.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.itp_menu_action_sync) {
            sync();
            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_METER_READING:
                switch (resultCode) {
                    case RESULT_OK:
                        // Reload data after a new index has been added
                        loadData();
                        break;
                    // This result code gets an offline snackbar, with a retry sync action only
                    // when the network is available, and refreshes only the database part of the
                    // list.
                    case ITPMeterReadingActivity.RESULT_OK_OFFLINE:
                        // Display SnackBar error in offline mode
                        Snackbar snackbar = Snackbar.make(mRecyclerView, R.string.data_offline, Snackbar.LENGTH_LONG);
                        if (ITConnectivityHelper.isNetworkAvailable(this)) {
                            snackbar.setAction(R.string.action_sync, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Try to sync again
                                    sync();
                                }
                            });
                        }
                        snackbar.show();
                        loadDataOffline();
                        break;
                }
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position must match mIndexList, which holds the same sorted order that setIndexes
        // handed to the adapter.
        ITPIndex index = mIndexList.get(position);
        if (isIndexEditable(index)) {
            startMeterReadingActivity(index);

            // Google Analytics
            if (getApplication() instanceof ITPApp) {
                ((ITPApp) getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_energy))
                        .setAction(getString(R.string.ga_action_energy_index_modify))
                        .build());
            }
        }
        else {
            Snackbar.make(mRecyclerView, R.string.meter_reading_edit_forbidden, Snackbar.LENGTH_LONG).show();
        }
    }

    private boolean isIndexEditable(@NonNull ITPIndex index) {
        // Unsponsored indices are always editable; sponsored ones only when the loaded user's
        // domain equals the sponsor. Until loadUser succeeds mUser is null, so every sponsored
        // index is refused.
        return TextUtils.isEmpty(index.sponsor) || (mUser != null && TextUtils.equals(mUser.domain, index.sponsor));
    }

    @Override
    public void onEnergyClick(ITEnergy energy) {
        startMeterReadingActivity(energy);
    }

    private void loadUser() {
        mUserApi.getCurrentUser(new ITApiCallback<ITUser>() {
            @Override
            public void onSuccess(ITUser result) {
                // On failure mUser stays null, so sponsored indices stay uneditable and database
                // indices are built with an empty domain.
                mUser = result;
                mRecyclerAdapter.setUser(mUser);
            }

            @Override
            public void onFailure(int error, String message) {
                // Nothing
            }
        });
    }

    private void loadData() {
        // Clear previous data
        mIndexList.clear();
        mRecyclerAdapter.clearIndexes();
        showLoadingView();

        // Compute energy activity keys
        Set<String> activityKeys = new HashSet<>();
        for (ITEnergy energy : ENERGIES) {
            activityKeys.addAll(ITPEnergy.getEditableEnergyActivityKeys(energy));
        }

        // Load index data
        String[] activityKeysArray = activityKeys.toArray(new String[activityKeys.size()]);
        long now = System.currentTimeMillis();
        // The window is 3 × 30 days: 3 × 30 × 86,400 × 1000 = 7,776,000,000 ms. That exceeds the
        // int range, so the long literal 3L forces the whole product into long arithmetic.
        long start = now - (3L * 30 * 1000 * 86400);
        mDataApi.getByPartId(mPartId, ITData.Type.SNAPSHOT, activityKeysArray, ITData.Granularity.MANUAL, start, now, 1, new ITApiCallback<List<ITDataResult>>() {
            @Override
            public void onSuccess(List<ITDataResult> result) {
                // Filter only manual streams (i.e. entered by a human)
                List<ITDataResult> humanDataResults = filterDataResultsFromHumanStreams(result);

                // Retrieve indices
                mIndexList.addAll(ITPData.getHumanIndices(humanDataResults));
                // Database indices are appended after the server ones, and removeDuplicates then
                // lets unsynced ones replace matching server indices.
                mIndexList.addAll(buildIndexListFromDb());

                removeDuplicates();

                // Reverse sort index list by descending timestamps
                Collections.sort(mIndexList, new Comparator<ITPIndex>() {
                    @Override
                    public int compare(ITPIndex lhs, ITPIndex rhs) {
                        // Comparing rhs to lhs inverts the natural order, so timestamps 100 and
                        // 200 come out as 200 then 100.
                        return Long.valueOf(rhs.timestamp).compareTo(lhs.timestamp);
                    }
                });

                // Set indices to adapter
                mRecyclerAdapter.setIndexes(mIndexList);
                if (mIndexList.isEmpty()) {
                    showEmptyView();
                }
                else {
                    showResultsView();
                }
                // Redraws the menu so that the sync action appears if any loaded index still needs
                // syncing.
                invalidateOptionsMenu();
            }

            @Override
            public void onFailure(int code, String message) {
                // Display SnackBar error
                String readableMessage = ITApiError.getHumanReadableMessage(ITPIndexHistoryActivity.this, code, message);
                Snackbar.make(mRecyclerView, readableMessage, Snackbar.LENGTH_LONG).show();

                // The list was cleared for the load: the readings kept on the phone still show,
                // with the sync action
                loadDataOffline();
            }
        });
    }

    private void loadDataOffline() {
        // Entries needing sync are dropped and then re-read from the database, so local edits are
        // refreshed while indices that don't need sync, such as server ones already in the list,
        // stay in place.
        removeDbDataFromIndexList();

        // Retrieve offline indices
        mIndexList.addAll(buildIndexListFromDb());

        removeDuplicates();

        // Reverse sort index list by descending timestamps
        Collections.sort(mIndexList, new Comparator<ITPIndex>() {
            @Override
            public int compare(ITPIndex lhs, ITPIndex rhs) {
                return Long.valueOf(rhs.timestamp).compareTo(lhs.timestamp);
            }
        });

        // Set indices to adapter
        mRecyclerAdapter.setIndexes(mIndexList);
        if (mIndexList.isEmpty()) {
            showEmptyView();
        }
        else {
            showResultsView();
        }
        invalidateOptionsMenu();
    }

    private void removeDbDataFromIndexList() {
        List<ITPIndex> newIndexList = new ArrayList<>();
        for (ITPIndex index : mIndexList) {
            if (!index.needSync()) {
                newIndexList.add(index);
            }
        }
        mIndexList.clear();
        mIndexList.addAll(newIndexList);
    }

    // Removes duplicate out of mIndexList and makes sure indices to sync are not deleted
    private void removeDuplicates() {
        // The result keeps one index per duplicate group and prefers the one that needs sync. Take
        // a server index A and a database duplicate A' that needs sync. In order [A, A'], A is
        // kept, then A' is added and A removed. In order [A', A], A' is kept and A is skipped.
        List<ITPIndex> indicesToKeep = new ArrayList<>();
        // Run through all indices to add
        for (ITPIndex indexToAdd : mIndexList) {
            // Run through all indices already added
            ITPIndex duplicate = null;
            for (ITPIndex indexAlreadyAdded : indicesToKeep) {
                // Each index is compared against every kept one, so the cost grows with the square
                // of the list size; only the first match is used.
                if (ITPIndex.areDuplicates(indexToAdd, indexAlreadyAdded)) { // Found a duplicate
                    duplicate = indexAlreadyAdded;
                    break;
                }
            }
            if (indexToAdd.needSync()) { // Keep index to sync and remove duplicate if exists
                indicesToKeep.add(indexToAdd);
                if (duplicate != null) {
                    indicesToKeep.remove(duplicate);
                }
            }
            else { // Index does not need to be synced, add if it is not already added
                if (duplicate == null) {
                    indicesToKeep.add(indexToAdd);
                }
            }
        }
        // Update mIndexList
        mIndexList.clear();
        mIndexList.addAll(indicesToKeep);
    }

    private List<ITDataResult> filterDataResultsFromHumanStreams(List<ITDataResult> dataResults) {
        List<ITDataResult> humanDataResults = new ArrayList<>();
        for (ITDataResult dataResult : dataResults) {
            // Results without a stream are dropped, since their source type cannot be read.
            if (dataResult.stream != null) {
                ITPSourceType source = ITPSourceType.fromStream(dataResult.stream);
                if (source == ITPSourceType.HUMAN) {
                    humanDataResults.add(dataResult);
                }
            }
        }
        return humanDataResults;
    }

    // Builds list of indices from database for this participant
    private List<ITPIndex> buildIndexListFromDb() {
        List<ITPIndexDb> indicesFromDb = ITPIndexDb.getByPartId(mPartId);
        List<ITPIndex> indexList = new ArrayList<>();
        for (ITPIndexDb indexFromDb : indicesFromDb) {
            try {
                // The domain is read for each index; if the user is not loaded yet, an empty
                // domain is passed to the ITPIndex constructor.
                String userDomain = mUser == null ? "" : mUser.domain;
                ITPIndex index = new ITPIndex(indexFromDb, userDomain);
                indexList.add(index);
            }
            catch (IllegalArgumentException ignore) {
                // Malformed index from db
            }
        }
        return indexList;
    }

    private boolean isAllDataSynced() {
        // Returns true for an empty list, so the sync action stays hidden when nothing is loaded.
        boolean allDataSynced = true;
        for (ITPIndex index : mIndexList) {
            if (index.needSync()) {
                allDataSynced = false;
                break;
            }
        }
        return allDataSynced;
    }

    @NonNull
    private List<ITPIndexDb> getIndicesToSync() {
        List<ITPIndexDb> indicesToSync = new ArrayList<>();
        for (ITPIndex index : mIndexList) {
            if (index.needSync()) {
                // indexToSync is the database record behind an unsynced index; syncIndex publishes
                // these records and deletes them.
                indicesToSync.add(index.indexToSync);
            }
        }
        return indicesToSync;
    }

    private void sync() {
        if (!ITConnectivityHelper.isNetworkAvailable(this)) {
            // Offline, the user only sees a snackbar; no sync state changes and no request is
            // sent.
            Snackbar.make(mRecyclerView, R.string.data_sync_offline, Snackbar.LENGTH_LONG).show();
        }
        else {
            synchronized (this) {
                // Start syncing
                mSyncing = true;
                mSyncError = false;
                mSyncResponseCount = 0;
                mSyncRequestCount = 0;

                mSyncProgressBar.setVisibility(View.VISIBLE);

                invalidateOptionsMenu();

                // Sync from here
                List<ITPIndexDb> indicesToSync = getIndicesToSync();
                // Set before the first syncIndex call, so every callback compares against the full
                // total. For example, two indices with two values and one value give a total of 2;
                // onSyncComplete fires after the third publish response.
                mSyncRequestCount = indicesToSync.size();
                for (ITPIndexDb index : indicesToSync) {
                    syncIndex(index);
                }
            }
        }
    }

    // Sync one index
    private void syncIndex(ITPIndexDb index) {
        // One callback is shared by all publish requests for this index; its own resultCount and
        // error track only this index's values.
        ITApiCallback<Void> callback = new ITApiCallback<Void>() {

            private int resultCount = 0;
            private boolean error = false;

            @Override
            public void onSuccess(Void result) {
                onResult();
            }

            @Override
            public void onFailure(int code, String message) {
                error = true;
                mSyncError = true;
                onResult();
            }

            private void onResult() {
                // Locks the callback object, not the activity, which serialises updates to this
                // index's resultCount.
                synchronized (this) {
                    resultCount++;
                    // With two activity values the index completes on the second response. It is
                    // deleted from the database only if neither request failed, so a failed index
                    // stays stored for the next sync.
                    if (resultCount >= index.values.size()) {
                        // Delete index from database if there was no error
                        if (!error) {
                            index.delete();
                        }
                        // All requests for this index's values have been performed
                        mSyncResponseCount++;
                        // If all requests have been performed, sync is over
                        if (mSyncResponseCount >= mSyncRequestCount) {
                            onSyncComplete();
                        }
                    }
                }
            }
        };

        // Create one request per energy activity and its value in current index
        for (Map.Entry<String, Number> entry : index.values.entrySet()) {
            String activity = entry.getKey();
            Number value = entry.getValue();
            // Each value is published as a trusted manual snapshot at the index's original
            // timestamp, under its activity key from the map.
            mDataApi.publishToPartWithId(mPartId, activity, ITData.Type.SNAPSHOT, index.timestamp, value.doubleValue(), ITData.TrustLevel.TRUSTED_MANUAL, callback);
        }
    }

    private void onSyncComplete() {
        // The state is reset before the reload, so the refreshed menu can show the sync action
        // again if some indices are still unsynced.
        mSyncing = false;
        mSyncProgressBar.setVisibility(View.GONE);
        invalidateOptionsMenu();
        if (ITConnectivityHelper.isNetworkAvailable(this)) {
            // The reload rebuilds the list: deleted database indices disappear, and failed ones
            // still need sync.
            loadData();
        }
        else {
            loadDataOffline();
        }
        // Display message
        synchronized (this) {
            if (mSyncError) {
                Snackbar.make(mRecyclerView, R.string.data_sync_failed, Snackbar.LENGTH_LONG).show();
            }
            else {
                Snackbar.make(mRecyclerView, R.string.data_sync_success, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    private void showResultsView() {
        // ContentLoadingProgressBar applies its own show delay and minimum display time, which
        // avoids a brief flash on fast loads.
        mLoadingProgressBar.hide();
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    private void showLoadingView() {
        // Both the list and the empty text are hidden, so only the progress bar is visible while
        // loadData waits.
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mLoadingProgressBar.show();
    }

    private void showEmptyView() {
        mLoadingProgressBar.hide();
        mEmptyView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void startMeterReadingActivity(ITEnergy energy, @Nullable Map<String, Number> values, long timestamp, @Nullable Long dbIndexId) {
        // Does nothing when energy is null. Values and the timestamp are sent only together and
        // only for a non-empty map; null entries in the map are skipped.
        if (energy != null) {
            Intent intent = new Intent(this, ITPMeterReadingActivity.class);

            // Set part ID, to power the data API
            intent.putExtra(ITPMeterReadingActivity.EXTRA_PART_ID, mPartId);

            // Set energy type
            intent.putExtra(ITPMeterReadingActivity.EXTRA_ENERGY, energy.name());

            if (values != null && !values.isEmpty()) {
                // Add values
                Bundle valuesBundle = new Bundle();
                for (Map.Entry<String, Number> entry : values.entrySet()) {
                    String activity = entry.getKey();
                    Number value = entry.getValue();
                    if (value != null) {
                        valuesBundle.putDouble(activity, value.doubleValue());
                    }
                }
                intent.putExtra(ITPMeterReadingActivity.EXTRA_VALUES, valuesBundle);

                // Set timestamp
                intent.putExtra(ITPMeterReadingActivity.EXTRA_TIME, timestamp);
            }

            // DB index id
            if (dbIndexId != null) {
                intent.putExtra(ITPMeterReadingActivity.EXTRA_DB_INDEX_ID, dbIndexId);
            }

            // Include offline mode, if any
            intent.putExtra(EXTRA_ALLOW_OFFLINE, getIntent().getBooleanExtra(EXTRA_ALLOW_OFFLINE, false));

            // The result comes back to onActivityResult under REQUEST_METER_READING, which reloads
            // the list.
            startActivityForResult(intent, REQUEST_METER_READING);
        }
    }

    private void startMeterReadingActivity(ITEnergy energy) {
        // Null values, a timestamp of 0 and no database ID mean no values, time or record ID
        // extras are added.
        startMeterReadingActivity(energy, null, 0, null);

        // Google Analytics
        if (getApplication() instanceof ITPApp) {
            ((ITPApp) getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_energy))
                    .setAction(getString(R.string.ga_action_energy_index_new))
                    .setLabel(getString(R.string.ga_label_energy_index_new_from_history))
                    .build());
        }
    }

    private void startMeterReadingActivity(ITPIndex index) {
        if (index != null) {
            Long dbIndexId = null;
            // indexToSync is null for indices without a local record, and then no database ID
            // extra is sent.
            if (index.indexToSync != null) {
                dbIndexId = index.indexToSync.getId();
            }
            startMeterReadingActivity(index.energy, index.values, index.timestamp, dbIndexId);
        }
    }
}
