/*
 * Shows a dashboard of energy use for the user's own part, as stacked bars of consumption or, for
 * temperature, a line of averages. Loading is a chain of callbacks: loadMyPart fetches the part,
 * loadStreams fetches and filters its streams, initEnergies fills the energy selector, and
 * loadData builds a request from the selected energy, source and period and hands the results to
 * updateConsChartData or updateAvgChartData. The selected energy, source and period are fields
 * shared by every step and are also saved to shared preferences as enum ordinals, so they are
 * restored on the next view creation. Every asynchronous callback checks isAdded() before touching
 * views, so answers that arrive after the fragment is detached are dropped.
 */
package eu.dalbetix.app.portal.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.StackedValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.DataHelper;
import eu.dalbetix.app.portal.model.EnergyHelper;
import eu.dalbetix.app.portal.model.SourceType;
import eu.dalbetix.app.portal.ui.activity.EnergyActivity;
import eu.dalbetix.app.portal.ui.activity.EnergyUsageDistributionActivity;
import eu.dalbetix.app.portal.ui.adapter.SourceSpinnerAdapter;
import eu.dalbetix.app.portal.ui.widget.EnergySelector;
import eu.dalbetix.app.portal.util.di.Injector;
import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITDataApi;
import eu.dalbetix.sdk.api.ITPartApi;
import eu.dalbetix.sdk.api.ITStreamApi;
import eu.dalbetix.sdk.internal.model.ITPData;
import eu.dalbetix.sdk.internal.model.ITPEnergy;
import eu.dalbetix.sdk.internal.model.ITPStream;
import eu.dalbetix.sdk.internal.model.ITPTags;
import eu.dalbetix.sdk.internal.ui.activity.ITPIndexHistoryActivity;
import eu.dalbetix.sdk.internal.ui.activity.ITPMeterReadingActivity;
import eu.dalbetix.sdk.internal.ui.widget.ITPEnergyFloatingActionButton;
import eu.dalbetix.sdk.internal.util.ITPColorUtils;
import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITDataResult;
import eu.dalbetix.sdk.model.ITEnergy;
import eu.dalbetix.sdk.model.ITPart;
import eu.dalbetix.sdk.model.ITStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Acts as the listener for the energy selector, chart taps, both spinners, the error view and the
 * add-index button, so every user action comes back through one of its callbacks and ends in
 * loadData, loadMyPart or an activity launch.
 */
public class EnergyFragment extends Fragment implements EnergySelector.EnergySelectionListener, View.OnClickListener, AdapterView.OnItemSelectedListener, OnChartValueSelectedListener, ITPEnergyFloatingActionButton.OnEnergyClickListener {
    /**
     * These keys store enum ordinals, not names. Reordering the constants of ITEnergy, SourceType
     * or Period changes which choice a stored value restores.
     */
    private static final String PREF_ENERGY = "PREF_ENERGY";
    private static final String PREF_PERIOD = "PREF_PERIOD";
    private static final String PREF_SOURCE = "PREF_SOURCE";

    /**
     * Energies offered by the add-index button, in this fixed order. They do not depend on which
     * streams the part actually has.
     */
    private static final ITEnergy[] ENERGIES = new ITEnergy[]{ITEnergy.CALORIMETRY, ITEnergy.ELEC, ITEnergy.GAS, ITEnergy.WATER};

    /**
     * Request code for the meter reading screen. onActivityResult reacts only to this code and
     * ignores every other.
     */
    private static final int REQUEST_METER_READING = 0;

    /**
     * Filled by Injector.inject in onCreate. They are null until then, so no load may start
     * earlier.
     */
    @Inject ITDataApi mDataApi;
    @Inject ITPartApi mPartApi;
    @Inject ITStreamApi mStreamApi;

    private BarChart mBarChart;
    private TextView mErrorTv;
    private EnergySelector mEnergySelectorView;
    private LineChart mLineChart;
    private TextView mLegendTextView;
    /**
     * Distinct energies found in mStreams, sorted by their string form. When it is empty, onClick
     * treats a tap on the error as a reason to reload everything from the part.
     */
    private ArrayList<ITEnergy> mEnergies;
    /**
     * UNKNOWN means that no energy has been chosen yet. In that case initEnergies falls back to
     * the first energy in the sorted list.
     */
    private ITEnergy mSelectedEnergy;
    private ITPart mPart;
    /**
     * Decides the time window, the bucket size and the x labels of both charts.
     */
    private Period mSelectedPeriod;
    /**
     * Chooses between the human and sensor stream lists built in loadData. onActivityResult forces
     * HUMAN after a new meter reading.
     */
    private SourceType mSelectedSource;
    /**
     * Streams of the part that passed the frequency filter in loadStreams. The same instance is
     * only cleared and refilled, never replaced, and it is also passed to the distribution screen.
     */
    private ArrayList<ITStream> mStreams;
    /**
     * Newest data point of the last response. updateConsChartData uses it to decide whether the
     * current month is still in progress and needs an estimate.
     */
    private ITData mLastData;
    private Spinner mPeriodSpinner;
    private Spinner mSourceSpinner;

    /**
     * These defaults only last until onCreateView, which replaces energy, source and period with
     * the values saved in preferences.
     */
    public EnergyFragment() {
        super();

        mEnergies = new ArrayList<>();
        mSelectedEnergy = ITEnergy.UNKNOWN;
        mSelectedSource = SourceType.SENSOR;
        mSelectedPeriod = Period.TRIMESTER;
        mStreams = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onStart, because loadMyPart and the later loads use the injected APIs.
        Injector.inject(this);

        // Period.toString reads this static context to look up localized labels. It has to be set
        // before the period spinner's adapter draws its items. The application's context is kept,
        // so that the static field holds no screen.
        Period.sContext = getContext().getApplicationContext();

        // The overflow menu with the index history entry appears only on layouts where isTablet is
        // false.
        setHasOptionsMenu(!getContext().getResources().getBoolean(R.bool.isTablet));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_energy, container, false);

        mBarChart = (BarChart) v.findViewById(R.id.dashboard_energy_bar_chart);
        mLineChart = (LineChart) v.findViewById(R.id.dashboard_energy_line_chart);
        mLegendTextView = (TextView) v.findViewById(R.id.dashboard_energy_text_legend);

        mErrorTv = (TextView) v.findViewById(R.id.dashboard_energy_error);
        mErrorTv.setOnClickListener(this);

        // The saved ordinal is used to index values() directly, so it must still be a valid index
        // into the enum.
        int selectedEnergyOrdinal = getContext().getSharedPreferences(App.PREF_FILE_NAME, Context.MODE_PRIVATE).getInt(PREF_ENERGY, ITEnergy.UNKNOWN.ordinal());
        mSelectedEnergy = ITEnergy.values()[selectedEnergyOrdinal];
        mEnergySelectorView = (EnergySelector) v.findViewById(R.id.dashboard_energy_selector);
        mEnergySelectorView.setEnergyChangedListener(this);

        int selectedSourceOrdinal = getContext().getSharedPreferences(App.PREF_FILE_NAME, Context.MODE_PRIVATE).getInt(PREF_SOURCE, SourceType.SENSOR.ordinal());
        mSelectedSource = SourceType.values()[selectedSourceOrdinal];
        mSourceSpinner = (Spinner) v.findViewById(R.id.dashboard_energy_spinner_source);
        mSourceSpinner.setAdapter(new SourceSpinnerAdapter());
        // The spinner position is taken to be the SourceType ordinal, so the adapter's item order
        // has to match the enum order.
        mSourceSpinner.setSelection(selectedSourceOrdinal);
        mSourceSpinner.setOnItemSelectedListener(this);

        int selectedPeriodOrdinal = getContext().getSharedPreferences(App.PREF_FILE_NAME, Context.MODE_PRIVATE).getInt(PREF_PERIOD, Period.TRIMESTER.ordinal());
        mSelectedPeriod = Period.values()[selectedPeriodOrdinal];
        mPeriodSpinner = (Spinner) v.findViewById(R.id.dashboard_energy_spinner_period);
        // The adapter shows each Period through its toString, which returns the localized label.
        mPeriodSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, Period.values()));
        mPeriodSpinner.setSelection(selectedPeriodOrdinal);
        mPeriodSpinner.setOnItemSelectedListener(this);

        View dimView = v.findViewById(R.id.dim_view);
        dimView.setOnClickListener(this);

        // The add-index button exists only in some layouts, hence the null check. It shares the
        // dim view, and a tap on that dim view also reaches onClick.
        ITPEnergyFloatingActionButton addIndexButton = (ITPEnergyFloatingActionButton) v.findViewById(R.id.fab_add_index);
        if (addIndexButton != null) {
            addIndexButton.setDimView(dimView);
            addIndexButton.setEnergies(Arrays.asList(ENERGIES));
            addIndexButton.setListener(this);
        }

        // With a title button in the layout, a tap on either chart opens the full energy screen
        // and bar highlighting is off. Without it, tapping a bar opens the usage distribution for
        // that bar through onValueSelected.
        View titleView = v.findViewById(R.id.dashboard_energy_button_title);
        if (titleView != null) {
            titleView.setOnClickListener(this);
            mBarChart.setOnClickListener(this);
            mLineChart.setOnClickListener(this);
            mBarChart.setHighlightPerTapEnabled(false);
        } else {
            mBarChart.setOnChartValueSelectedListener(this);
        }
        // The line chart never reports value taps, so onValueSelected only ever receives bar
        // entries.
        mLineChart.setHighlightPerTapEnabled(false);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupCharts();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads on every start. This picks up new readings when the user comes back from another
        // screen.
        loadMyPart();

        // Clears any bar left highlighted by the tap that opened the distribution screen.
        mBarChart.highlightValues(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.energy, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ignored until the part has loaded, because the history screen needs the part id.
        if (item.getItemId() == R.id.menu_energy_indices && mPart != null) {
            Intent intent = new Intent(getContext(), ITPIndexHistoryActivity.class);
            intent.putExtra(ITPIndexHistoryActivity.EXTRA_PART_ID, mPart.id);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // The entry data is the bucket start time that updateConsChartData stored with setData.
        // Every bar entry carries one, so the cast holds for bars built there.
        long dataTime = (long) e.getData();
        // Expands the tapped bar's time to its whole bucket. With TRIMESTER, for example, a bar
        // dated 15 May gives 1 May 00:00 to 1 June 00:00.
        long[] period = mSelectedPeriod.getItemStartEndTime(dataTime);

        Intent intent = new Intent(getContext(), EnergyUsageDistributionActivity.class);
        intent.putExtra(EnergyUsageDistributionActivity.EXTRA_ENERGY, mSelectedEnergy.ordinal());
        intent.putExtra(EnergyUsageDistributionActivity.EXTRA_PERIOD_START, period[0]);
        // The end is made inclusive by subtracting one millisecond, so that it is the last instant
        // of the bucket rather than the start of the next one.
        intent.putExtra(EnergyUsageDistributionActivity.EXTRA_PERIOD_END, period[1] - 1);
        intent.putExtra(EnergyUsageDistributionActivity.EXTRA_SOURCE, mSelectedSource.ordinal());
        intent.putParcelableArrayListExtra(EnergyUsageDistributionActivity.EXTRA_STREAMS, mStreams);
        startActivity(intent);

        App app = (App) getActivity().getApplication();
        Tracker tracker = app.getDefaultTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category_energy))
                .setAction(getString(R.string.ga_action_energy_open))
                .build());
    }

    @Override
    public void onNothingSelected() {
        // Nothing to do
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful meter reading leads to any action here. A cancelled reading, or any
        // other request code, leaves the dashboard unchanged.
        switch (requestCode) {
            case REQUEST_METER_READING:
                if (resultCode == Activity.RESULT_OK) {
                    // A reading the user just entered is human data, so the source is switched to
                    // HUMAN, in the spinner too. On phones the reload then shows that new reading.
                    mSelectedSource = SourceType.HUMAN;
                    mSourceSpinner.setSelection(mSelectedSource.ordinal());
                    if (getResources().getBoolean(R.bool.isTablet)) {
                        // On tablets the full energy screen is opened instead of reloading in
                        // place. If the part has not loaded yet, startEnergyActivity does nothing.
                        startEnergyActivity();
                    } else if (mPart == null) {
                        loadMyPart();
                    } else {
                        loadStreams();
                    }
                }
                return;
            default:
                // Nothing to do
                return;
        }
    }

    /**
     * Does nothing until the part has loaded. The energy is passed by name but the source by
     * ordinal, so the receiving screen has to read each one in its own form.
     */
    private void startEnergyActivity() {
        if (mPart != null && mSelectedEnergy != null) {
            Intent intent = new Intent(getContext(), EnergyActivity.class);
            intent.putExtra(EnergyActivity.EXTRA_PART, mPart.id);
            intent.putExtra(EnergyActivity.EXTRA_ENERGY, mSelectedEnergy.name());
            intent.putExtra(EnergyActivity.EXTRA_SOURCE, mSelectedSource.ordinal());
            startActivity(intent);

            App app = (App) getActivity().getApplication();
            Tracker tracker = app.getDefaultTracker();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_energy))
                    .setAction(getString(R.string.ga_action_energy_open))
                    .build());
        }
    }

    /**
     * Started for a result, so that onActivityResult can reload after a reading has been saved.
     */
    private void startMeterReadingActivity(ITEnergy energy) {
        if (mPart != null && energy != null) {
            Intent intent = new Intent(getContext(), ITPMeterReadingActivity.class);
            intent.putExtra(ITPMeterReadingActivity.EXTRA_PART_ID, mPart.id);
            intent.putExtra(ITPMeterReadingActivity.EXTRA_ENERGY, energy.name());
            startActivityForResult(intent, REQUEST_METER_READING);

            App app = (App) getActivity().getApplication();
            Tracker tracker = app.getDefaultTracker();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_energy))
                    .setAction(getString(R.string.ga_action_energy_index_new))
                    .setLabel(getString(R.string.ga_label_energy_index_new_from_dashboard))
                    .build());
        }
    }

    /*
     * UI helpers
     */

    private void showLoading() {
        // clear() removes the chart data, so the no-data text, now the loading message, is what
        // each chart shows.
        mBarChart.clear();
        mBarChart.setNoDataText(getString(R.string.loading));
        mBarChart.setVisibility(View.VISIBLE);

        mLineChart.clear();
        mLineChart.setNoDataText(getString(R.string.loading));
        mLineChart.setVisibility(View.VISIBLE);

        mLegendTextView.setVisibility(View.INVISIBLE);

        mErrorTv.setVisibility(View.INVISIBLE);
    }
    private void showError(String message) {
        // Sets empty data objects rather than null ones. Because of this, later loadMyPart calls
        // no longer see null data and skip the loading placeholder.
        mBarChart.setData(new BarData());
        mBarChart.setVisibility(View.INVISIBLE);

        mLineChart.setData(new LineData());
        mLineChart.setVisibility(View.INVISIBLE);

        mLegendTextView.setVisibility(View.INVISIBLE);

        mErrorTv.setVisibility(View.VISIBLE);
        mErrorTv.setText(message);
    }

    /*
     * Load helpers
     */
    
    private void loadMyPart() {
        // The loading state is shown only when neither chart has data yet. On a refresh, charts
        // that are already drawn stay on screen until new results arrive.
        if ((mBarChart == null || mBarChart.getData() == null) && (mLineChart == null || mLineChart.getData() == null)) {
            showLoading();
        }

        mPartApi.getMyPart(new ITApiCallback<ITPart>() {
            @Override
            public void onSuccess(ITPart result) {
                // Storing the part and loading its streams happen only while the fragment is
                // attached.
                if (isAdded()) {
                    mPart = result;
                    loadStreams();
                }
            }

            @Override
            public void onFailure(int httpCode, String message) {
                if (isAdded()) {
                    // An HTTP 404 gets its own message, separate from the general energy error.
                    if (httpCode == 404) {
                        showError(getString(R.string.no_link_to_part));
                    } else {
                        showError(getString(R.string.energy_error));
                    }
                }
            }
        });
    }

    /**
     * Needs mPart to be set. It fetches the stream ids of the part first, then each stream one by
     * one.
     */
    private void loadStreams() {
        mStreamApi.getByPartId(mPart.id, null, new ITApiCallback<List<String>>() {
            @Override
            public void onSuccess(final List<String> result) {
                if (isAdded()) {
                    final List<ITStream> streams = new ArrayList<>();

                    // A part with no streams gets the hint to enter an index, not the general
                    // error.
                    if (result.isEmpty()) {
                        showError(getString(R.string.energy_no_data_enter_index));
                    } else {
                        // One callback instance is shared by every per-stream request. Its counter
                        // and the local list gather the results until all of them have answered.
                        ITApiCallback<ITStream> callback = new ITApiCallback<ITStream>() {
                            int streamCount = 0;

                            @Override
                            public synchronized void onSuccess(ITStream stream) {
                                if (isAdded()) {
                                    // Only streams whose frequency is 0 or 1440 are kept. All
                                    // other streams are dropped but still counted.
                                    int frequency = ITPStream.getFrequency(stream);
                                    if (frequency == 0 || frequency == 1440) {
                                        streams.add(stream);
                                    }

                                    // Success and failure both count toward the total, so the
                                    // final step runs once, after the last answer, whatever order
                                    // they arrive in. Both handlers are synchronized, so the
                                    // counter and the list are updated by one answer at a time.
                                    streamCount++;
                                    if (streamCount == result.size() && isAdded()) {
                                        setStreams(streams);
                                        initEnergies();
                                    }
                                }
                            }

                            @Override
                            public synchronized void onFailure(int httpCode, String message) {
                                // Ignore, we won't add this to the streams
                                // This error is only shown if the streams list stays empty
                                if (isAdded()) {
                                    // A failed stream is only counted, never added. If every
                                    // stream fails, initEnergies ends with an empty list and shows
                                    // the no-data hint.
                                    streamCount++;
                                    if (streamCount == result.size() && isAdded()) {
                                        setStreams(streams);
                                        initEnergies();
                                    }
                                }
                            }
                        };
                        // Requests are sent for all ids at once. The order in which they complete
                        // decides the order of streams in the list.
                        for (String streamId : result) {
                            mStreamApi.get(streamId, callback);
                        }
                    }

                    // Reports the number of stream ids to the analytics tracker, including when
                    // there are none.
                    App app = (App) getActivity().getApplication();
                    Tracker tracker = app.getDefaultTracker();
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.ga_category_energy))
                            .setAction(getString(R.string.ga_action_energy_streams))
                            .setValue(result.size())
                            .build());
                }
            }

            @Override
            public void onFailure(int httpCode, String message) {
                if (isAdded()) {
                    showError(getString(R.string.energy_error));
                }
            }
        });
    }

    /**
     * Refills the shared list in place instead of assigning a new one.
     */
    private void setStreams(List<ITStream> streams) {
        mStreams.clear();
        mStreams.addAll(streams);
    }

    /**
     * Collects one entry per energy that has a stream. Streams whose measure type maps to no
     * energy are skipped, and duplicates are removed.
     */
    private void initEnergies() {
        mEnergies.clear();

        for (ITStream stream : mStreams) {
            ITEnergy streamEnergy = EnergyHelper.fromMeasureType(ITPStream.getMeasureType(stream));
            if (streamEnergy != null && !mEnergies.contains(streamEnergy)) {
                mEnergies.add(streamEnergy);
            }
        }
        // Sorts by toString, so the selector order follows the energies' string forms and not
        // their declaration order.
        Collections.sort(mEnergies, new Comparator<ITEnergy>() {
            @Override
            public int compare(ITEnergy e1, ITEnergy e2) {
                return e1.toString().compareTo(e2.toString());
            }
        });

        // Restores the saved energy if the part still has it. Otherwise index 0 is used, which is
        // the first energy after sorting.
        int indexToSelect = 0;
        if (mSelectedEnergy != ITEnergy.UNKNOWN && mEnergies.contains(mSelectedEnergy)) {
            indexToSelect = mEnergies.indexOf(mSelectedEnergy);
        }

        // An empty list here means no kept stream maps to a known energy, which is shown as the
        // no-data hint.
        if (mEnergies.isEmpty()) {
            showError(getString(R.string.energy_no_data_enter_index));
        } else {
            mEnergySelectorView.setEnergies(mEnergies, indexToSelect);

            App app = (App) getActivity().getApplication();
            Tracker tracker = app.getDefaultTracker();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_energy))
                    .setAction(getString(R.string.ga_action_energy_energies))
                    .setValue(mEnergies.size())
                    .build());
        }
    }

    /**
     * Does nothing while no streams are loaded, so spinner or selector events that arrive before
     * the streams leave the screen as it is.
     */
    private void loadData() {
        if (!mStreams.isEmpty()) {
            showLoading();

            // For TRIMESTER in mid-May, for example, this spans 1 March 00:00 to 1 June 00:00.
            long[] period = mSelectedPeriod.getPeriodStartEndTime();
            long startTime = period[0];
            long endTime = period[1];
            ITData.Type dataType = EnergyHelper.getDataType(mSelectedEnergy);

            List<ITStream> humanStreams = new ArrayList<>();
            List<ITStream> sensorStreams = new ArrayList<>();
            for (ITStream stream : mStreams) {
                // A stream is considered only if it belongs to the selected energy's chart and has
                // a last value that is a number and falls inside the window. Streams that have
                // been quiet since before the start are left out.
                if (EnergyHelper.useStreamInEnergyChart(stream, mSelectedEnergy) && stream.lastValue != null
                        && stream.lastValue.timestamp >= startTime
                        && !Double.isNaN(stream.lastValue.value)) {
                    SourceType streamSourceType = SourceType.fromStream(stream);
                    ITData.Type streamDataType = ITPStream.getDataType(stream);

                    switch (streamSourceType) {
                        case HUMAN:
                            // Human streams must be untyped or SNAPSHOT, since loadHumanData
                            // always asks for SNAPSHOT data and converts it to deltas.
                            if (streamDataType == ITData.Type.UNKNOWN || streamDataType == ITData.Type.SNAPSHOT) {
                                humanStreams.add(stream);
                            }
                            break;
                        case SENSOR:
                            // Sensor streams must be untyped or of the data type that the selected
                            // energy calls for.
                            if (streamDataType == ITData.Type.UNKNOWN || streamDataType == dataType) {
                                sensorStreams.add(stream);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            RelativeLayout.LayoutParams sourceSpinnerLayoutParams = (RelativeLayout.LayoutParams) mSourceSpinner.getLayoutParams();
            // When only one source has streams, the spinner is set to that source and hidden.
            // Width 0 makes it take no room in the layout, not just disappear.
            if (sensorStreams.isEmpty() || humanStreams.isEmpty()) {
                if (sensorStreams.isEmpty()) {
                    mSourceSpinner.setSelection(SourceType.HUMAN.ordinal());
                } else if (humanStreams.isEmpty()) {
                    mSourceSpinner.setSelection(SourceType.SENSOR.ordinal());
                }

                sourceSpinnerLayoutParams.width = 0;
                mSourceSpinner.setVisibility(View.INVISIBLE);
            } else {
                sourceSpinnerLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                mSourceSpinner.setVisibility(View.VISIBLE);
            }
            mSourceSpinner.setLayoutParams(sourceSpinnerLayoutParams);

            List<ITStream> energyStreams = new ArrayList<>();
            // Uses mSelectedSource as it is at this point.
            switch (mSelectedSource) {
                case HUMAN:
                    energyStreams.addAll(humanStreams);
                    break;
                case SENSOR:
                    energyStreams.addAll(sensorStreams);
                    break;
                default:
                    break;
            }

            // This key marks the stream that represents the whole energy for the part. It is also
            // passed to the callbacks, which use it to tell whether a response is stale.
            String mainActivityKey = EnergyHelper.getGeneralEnergyActivityKey(mSelectedEnergy);

            List<String> streamIds = new ArrayList<>();
            for (ITStream stream : energyStreams) {
                // The first stream whose activity matches the general key replaces everything
                // collected so far and ends the loop, so only that stream is loaded. For TEMP all
                // streams are always kept.
                if (TextUtils.equals(ITPStream.getActivity(stream), mainActivityKey) && mSelectedEnergy != ITEnergy.TEMP) {
                    streamIds.clear();
                    streamIds.add(stream.id);
                    break;
                } else {
                    streamIds.add(stream.id);
                }
            }
            // When the chosen source has no usable stream, the no-data hint is shown in place of a
            // request.
            if (!streamIds.isEmpty()) {
                if (mSelectedSource == SourceType.SENSOR) {
                    loadSensorData(dataType, streamIds, mSelectedEnergy, mainActivityKey, startTime, endTime);
                } else if (mSelectedSource == SourceType.HUMAN) {
                    loadHumanData(streamIds, mSelectedEnergy, mainActivityKey, startTime, endTime);
                }
            } else {
                showError(getString(R.string.energy_no_data_enter_index));
            }
        }
    }

    /**
     * TEMP is drawn as averages on the line chart, and every other energy as consumption on the
     * bar chart.
     */
    private void loadSensorData(ITData.Type type, List<String> streamIds, final ITEnergy energy, final String activityKey, long startTime, long endTime) {
        if (energy == ITEnergy.TEMP) {
            mBarChart.setVisibility(View.INVISIBLE);
            mLineChart.setVisibility(View.VISIBLE);
        } else {
            mBarChart.setVisibility(View.VISIBLE);
            mLineChart.setVisibility(View.INVISIBLE);
        }

        final Period period = mSelectedPeriod;
        mDataApi.getByStream(type, streamIds.toArray(new String[streamIds.size()]), ITData.Granularity.DAY, startTime, endTime, 1, new ITApiCallback<List<ITDataResult>>() {
            @Override
            public void onSuccess(List<ITDataResult> result) {
                if (isAdded()) {
                    // The response is ignored when the energy selected now maps to a different
                    // activity key than the one requested, or the period or source changed. This
                    // stops a late answer from drawing over a newer choice.
                    String selectedActivity = EnergyHelper.getGeneralEnergyActivityKey(mSelectedEnergy);
                    if (TextUtils.equals(activityKey, selectedActivity) && period == mSelectedPeriod && mSelectedSource == SourceType.SENSOR) {
                        if (result.isEmpty()) {
                            showError(getString(R.string.energy_no_data_enter_index));
                        } else {
                            // Finds the newest point over all streams. Because of the <= test, a
                            // point with the same timestamp as the current newest never replaces
                            // it.
                            mLastData = null;
                            for (ITDataResult dataResult : result) {
                                for (ITData data : dataResult.data) {
                                    if (mLastData != null && data.timestamp <= mLastData.timestamp) {
                                        continue;
                                    } else {
                                        mLastData = data;
                                    }
                                }
                            }

                            // The branch follows the energy passed with the request, not the
                            // current selection.
                            if (energy == ITEnergy.TEMP) {
                                updateAvgChartData(result, energy);
                            } else {
                                updateConsChartData(result, energy);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, String message) {
                if (isAdded()) {
                    showError(getString(R.string.energy_error));
                }
            }
        });
    }

    /**
     * Always draws on the bar chart, because human readings become consumption deltas.
     */
    private void loadHumanData(List<String> streamIds, final ITEnergy energy, final String activityKey, final long startTime, final long endTime) {
        mBarChart.setVisibility(View.VISIBLE);
        mLineChart.setVisibility(View.INVISIBLE);

        // Data is requested at day granularity. The bucketing into days or months happens later,
        // in getDeltaFromSnapshot and updateConsChartData.
        final Period period = mSelectedPeriod;
        mDataApi.getByStream(ITData.Type.SNAPSHOT, streamIds.toArray(new String[streamIds.size()]), ITData.Granularity.DAY, startTime, endTime, 1, new ITApiCallback<List<ITDataResult>>() {
            @Override
            public void onSuccess(List<ITDataResult> result) {
                if (isAdded()) {
                    // Same check as for sensor data, with the human source
                    String selectedActivity = EnergyHelper.getGeneralEnergyActivityKey(mSelectedEnergy);
                    if (TextUtils.equals(activityKey, selectedActivity) && period == mSelectedPeriod && mSelectedSource == SourceType.HUMAN) {
                        if (result.isEmpty()) {
                            showError(getString(R.string.energy_no_data_enter_index));
                        } else {
                            mLastData = null;
                            for (ITDataResult dataResult : result) {
                                for (ITData data : dataResult.data) {
                                    if (mLastData != null && data.timestamp <= mLastData.timestamp) {
                                        continue;
                                    } else {
                                        mLastData = data;
                                    }
                                }
                            }

                            // Results are regrouped by activity before the snapshots are
                            // differenced, so the deltas are taken within each group.
                            List<ITDataResult> dataGroupedByActivity = DataHelper.getHumanDataGroupedByActivity(result);
                            for (ITDataResult dataResult : dataGroupedByActivity) {
                                // Replaces each group's snapshots with deltas over the window, at
                                // the granularity of the selected period.
                                dataResult.data = ITPData.getDeltaFromSnapshot(dataResult.data, startTime, endTime, mSelectedPeriod.getGranularity());
                            }
                            updateConsChartData(dataGroupedByActivity, energy);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, String message) {
                if (isAdded()) {
                    showError(getString(R.string.energy_error));
                }
            }
        });
    }

    /*
     * UI setup
     */

    private void setupCharts() {
        setupChart(mBarChart);
        setupChart(mLineChart);
    }

    /**
     * Turns off zoom, drag, gridlines, the legend and both y axes. That leaves a fixed chart with
     * only the bottom x labels.
     */
    private void setupChart(BarLineChartBase chart) {
        chart.setDescription(null);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDragEnabled(false);
        chart.setDrawGridBackground(false);
        // Adds bottom space below the chart. The unit legend is a separate TextView set in the
        // update methods.
        chart.setExtraBottomOffset(getResources().getDimension(R.dimen.chart_legend_y_offset));
        chart.setHardwareAccelerationEnabled(true);
        chart.setNoDataText(getString(R.string.loading));
        chart.setScaleEnabled(false);

        chart.getLegend().setEnabled(false);

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setTextColor(Color.GRAY);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setDrawAxisLine(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);

        chart.getPaint(Chart.PAINT_INFO).setColor(ContextCompat.getColor(getContext(), android.R.color.secondary_text_dark));

        chart.invalidate();
    }

    /**
     * Sums the values of every stream into one bucket per period item. It then lays out the
     * buckets as stacked bars from oldest to newest, and shows the no-data hint if no bucket has a
     * value.
     */
    public void updateConsChartData(final List<ITDataResult> data, ITEnergy energy) {
        // Keyed by getUniqueIdFromDate. In WEEK, for example, a reading on 5 March falls into
        // bucket 205, and all streams' values for that day add up there.
        SparseArray<Double> aggData = new SparseArray<>();
        for (ITDataResult dataStreamResult : data) {
            for (ITData dataItem : dataStreamResult.data) {
                if (!Double.isNaN(dataItem.value)) {
                    Calendar date = Calendar.getInstance();
                    date.setTimeInMillis(dataItem.timestamp);
                    int id = mSelectedPeriod.getUniqueIdFromDate(date);
                    Double value = aggData.get(id);

                    // NaN readings are skipped above, so a bucket is only replaced when it is
                    // missing. Otherwise the value is added to it.
                    if (value == null || value.isNaN()) {
                        aggData.put(id, dataItem.value);
                    } else {
                        aggData.put(id, value + dataItem.value);
                    }
                }
            }
        }

        ArrayList<BarEntry> barEntries = new ArrayList<>();
        ArrayList<String> xLabels = new ArrayList<>();
        boolean hasValues = false;
        int index = 0;
        // Walks back from the present. TRIMESTER has offset 3, so i runs -2, -1, 0, which is two
        // months ago, last month and this month.
        for (int i = -mSelectedPeriod.getOffset() + 1; i <= 0; i++) {
            Calendar date = Calendar.getInstance();
            date.add(mSelectedPeriod.getGranularity() == ITPData.Granularity.DAY ? Calendar.DAY_OF_MONTH : Calendar.MONTH, i);

            Double value = aggData.get(mSelectedPeriod.getUniqueIdFromDate(date));
            // Empty buckets before the first one with a value are dropped. After that, a missing
            // bucket becomes a 0 bar. With data only last month, for example, there are bars for
            // last month and for this month, the latter at 0.
            if (value != null || hasValues) {
                float finalConsumption;
                if (value == null) {
                    finalConsumption = 0;
                } else {
                    finalConsumption = value.floatValue();
                }

                BarEntry barEntry;
                // Every bar has two stacked parts, measured and estimated. Day bars and past
                // months have 0 as the estimate.
                if (mSelectedPeriod.getGranularity() == ITPData.Granularity.DAY) {
                    barEntry = new BarEntry(new float[]{finalConsumption, 0}, index);
                } else {
                    boolean lastDataInCurrentMonth;
                    Calendar lastDataDate = null;
                    // The estimate applies only to the month that holds the newest data point.
                    if (mLastData == null) {
                        lastDataInCurrentMonth = false;
                    } else {
                        lastDataDate = Calendar.getInstance();
                        lastDataDate.setTimeInMillis(mLastData.timestamp);
                        lastDataInCurrentMonth = date.get(Calendar.YEAR) == lastDataDate.get(Calendar.YEAR) && date.get(Calendar.MONTH) == lastDataDate.get(Calendar.MONTH);
                    }
                    if (!lastDataInCurrentMonth) {
                        barEntry = new BarEntry(new float[]{finalConsumption, 0}, index);
                    } else {
                        // Extrapolate the rest of the month from the daily average so far
                        int daysInMonth = date.getActualMaximum(Calendar.DAY_OF_MONTH);
                        // Uses the day of the newest point as the days already passed. With 50
                        // units by day 10 of a 30-day month, for example, the estimate is 50 / 10
                        // * 20 = 100.
                        int passedDays = lastDataDate.get(Calendar.DAY_OF_MONTH);
                        int remainingDays = daysInMonth - passedDays;
                        float estimatedConsumption = finalConsumption / passedDays * remainingDays;

                        barEntry = new BarEntry(new float[]{finalConsumption, estimatedConsumption}, index);
                    }
                }
                index++;
                // Keeps the bucket's time on the entry so that onValueSelected can work out the
                // bucket's range from it.
                barEntry.setData(date.getTimeInMillis());
                barEntries.add(barEntry);

                String label = mSelectedPeriod.getDateLabel(date);
                xLabels.add(label);

                hasValues = true;
            }
        }

        if (barEntries.isEmpty()) {
            showError(getString(R.string.energy_no_data_enter_index));
        } else {
            int mainColor = ITPEnergy.getColor(getContext(), energy);
            int estimatedColor = ITPColorUtils.fade(mainColor, 0.5);

            BarDataSet dataSet = new BarDataSet(barEntries, "");
            // The first color is for the measured part and the half-faded one for the estimated
            // part, matching the order of the stacked values.
            dataSet.setColors(new int[]{mainColor, estimatedColor});
            dataSet.setBarSpacePercent(5);

            BarData barData = new BarData(xLabels, dataSet);

            // Daily values are shown with one decimal and monthly totals as whole numbers.
            int decimals = mSelectedPeriod.getGranularity() == ITPData.Granularity.DAY ? 1 : 0;
            barData.setValueFormatter(new StackedValueFormatter(false, "", decimals));
            barData.setValueTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_light));
            barData.setValueTextSize(12);

            mBarChart.setData(barData);

            mBarChart.notifyDataSetChanged();
            mBarChart.invalidate();

            String label = ITPEnergy.getLabel(getContext(), energy).toString();
            // The unit comes from the stream of the first result only, so all results are assumed
            // to share one unit.
            String unit = data.isEmpty() ? "" : ITPTags.getShortLabel(getContext(), ITPStream.getUnit(data.get(0).stream));
            String legend = getString(R.string.energy_legend, label, unit);
            mLegendTextView.setText(legend);

            mLegendTextView.setVisibility(barEntries.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Works like updateConsChartData but averages the values per bucket and draws them as a line.
     * Buckets without data are skipped, even after the first one.
     */
    public void updateAvgChartData(final List<ITDataResult> data, ITEnergy energy) {
        // Each bucket holds a count and a sum. Readings of 19, 20 and 21 in one bucket, for
        // example, give (3, 60) and an average of 20.
        SparseArray<Pair<Integer, Double>> avgData = new SparseArray<>();
        for (ITDataResult dataStreamResult : data) {
            for (ITData dataItem : dataStreamResult.data) {
                if (!Double.isNaN(dataItem.value)) {
                    Calendar date = Calendar.getInstance();
                    date.setTimeInMillis(dataItem.timestamp);
                    int id = mSelectedPeriod.getUniqueIdFromDate(date);
                    Pair<Integer, Double> values = avgData.get(id);

                    if (values == null) {
                        values = Pair.create(1, dataItem.value);
                    } else {
                        values = Pair.create(values.first + 1, values.second + dataItem.value);
                    }

                    avgData.put(id, values);
                }
            }
        }

        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> xLabels = new ArrayList<>();
        int index = 0;
        // Uses the same backward walk as the consumption chart, so the labels line up with the
        // period's buckets.
        for (int i = -mSelectedPeriod.getOffset() + 1; i <= 0; i++) {
            Calendar date = Calendar.getInstance();
            date.add(mSelectedPeriod.getGranularity() == ITPData.Granularity.DAY ? Calendar.DAY_OF_MONTH : Calendar.MONTH, i);

            Pair<Integer, Double> values = avgData.get(mSelectedPeriod.getUniqueIdFromDate(date));
            if (values != null) {
                // The count is at least 1 for any stored pair, so this division never divides by
                // zero.
                float avg = (float) (values.second / values.first);

                Entry entry = new Entry(avg, index);
                index++;
                entries.add(entry);

                String label = mSelectedPeriod.getDateLabel(date);
                xLabels.add(label);
            }
        }

        if (entries.isEmpty()) {
            showError(getString(R.string.energy_no_data_enter_index));
        } else {
            int mainColor = ITPEnergy.getColor(getContext(), energy);

            LineDataSet dataSet = new LineDataSet(entries, "");
            dataSet.setColor(mainColor);
            dataSet.setCircleColor(mainColor);
            dataSet.setCircleRadius(8);
            dataSet.setLineWidth(4);

            LineData lineData = new LineData(xLabels, dataSet);
            lineData.setValueTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_light));
            lineData.setValueTextSize(12);

            mLineChart.setData(lineData);

            lineData.setValueFormatter(new DefaultValueFormatter(1));

            mLineChart.notifyDataSetChanged();
            mLineChart.invalidate();

            String label = ITPEnergy.getLabel(getContext(), energy).toString();
            // Same rule as the bar chart: the unit is read from the first result's stream.
            String unit = data.isEmpty() ? "" : ITPTags.getShortLabel(getContext(), ITPStream.getUnit(data.get(0).stream));
            String legend = getString(R.string.energy_legend, label, unit);
            mLegendTextView.setText(legend);

            mLegendTextView.setVisibility(entries.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /* EnergySelectionListener implementation */
    @Override
    public void onEnergySelected(ITEnergy energy) {
        // Saved right away, so the choice survives even if the load below never finishes.
        mSelectedEnergy = energy;

        SharedPreferences prefs = getContext().getSharedPreferences(App.PREF_FILE_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(PREF_ENERGY, mSelectedEnergy.ordinal()).apply();

        // Clears both charts so that the previous energy's bars do not stay on screen while
        // loading. loadData still does nothing if no streams are loaded.
        if (!TextUtils.isEmpty(mPart.id)) {
            mBarChart.clear();
            mLineChart.clear();
            mLegendTextView.setVisibility(View.INVISIBLE);

            loadData();
        }

        App app = (App) getActivity().getApplication();
        Tracker tracker = app.getDefaultTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category_energy))
                .setAction(getString(R.string.ga_action_energy_select))
                .setLabel(energy.toString())
                .build());
    }

    /* OnClickListener implementation */
    @Override
    public void onClick(View v) {
        // The chart and title ids can only arrive here when the title view exists, because only
        // then are those click listeners set in onCreateView.
        switch (v.getId()) {
            case R.id.dashboard_energy_bar_chart:
            case R.id.dashboard_energy_line_chart:
            case R.id.dashboard_energy_button_title: {
                startEnergyActivity();
                break;
            }
            case R.id.dashboard_energy_error: {
                // With no energies known the failure was at the part or stream stage, so the whole
                // chain is restarted. Otherwise only the chart data is reloaded.
                if (mEnergies.isEmpty()) {
                    loadMyPart();
                } else {
                    loadData();
                }
                break;
            }
        }
    }

    @Override
    public void onEnergyClick(ITEnergy energy) {
        startMeterReadingActivity(energy);
    }

    /**
     * Both spinners share this listener. Each case reads the spinner's current item, saves its
     * ordinal and reloads the chart.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences prefs = getContext().getSharedPreferences(App.PREF_FILE_NAME, Context.MODE_PRIVATE);

        switch (parent.getId()) {
            case R.id.dashboard_energy_spinner_source: {
                mSelectedSource = (SourceType) mSourceSpinner.getSelectedItem();
                prefs.edit().putInt(PREF_SOURCE, mSelectedSource.ordinal()).apply();
                loadData();
                break;
            }
            case R.id.dashboard_energy_spinner_period: {
                mSelectedPeriod = (Period) mPeriodSpinner.getSelectedItem();
                prefs.edit().putInt(PREF_PERIOD, mSelectedPeriod.ordinal()).apply();
                loadData();
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing to do
    }

    /**
     * A chart window of 7 days, 3 months or 12 months counted back from now. It supplies the
     * bucket ids, labels, granularity and time ranges that the fragment uses.
     */
    private enum Period {
        WEEK, TRIMESTER, YEAR;

        private static Context sContext;

        /**
         * Maps a date to its bucket key. The year is not part of the key, so a key is only unique
         * within one window of at most 12 months.
         */
        public int getUniqueIdFromDate(Calendar date) {
            int id;
            switch (this) {
                case WEEK:
                    // Month times 100 plus day, so 5 March gives 2 * 100 + 5 = 205. The day is
                    // never above 31, so keys from different months never collide.
                    id = date.get(Calendar.MONTH) * 100 + date.get(Calendar.DAY_OF_MONTH);
                    break;
                case TRIMESTER:
                case YEAR:
                    id = date.get(Calendar.MONTH);
                    break;
                default:
                    id = 0;
                    break;
            }
            return id;
        }

        /**
         * Week buckets are labelled with the short weekday name, and month buckets with the short
         * month name, in the default locale.
         */
        public String getDateLabel(Calendar date) {
            String label;
            switch (this) {
                case WEEK:
                    label = date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
                    break;
                case TRIMESTER:
                case YEAR:
                    label = date.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                    break;
                default:
                    label = "";
                    break;
            }
            return label;
        }

        /**
         * Controls the bucket size of the chart and of the snapshot deltas, and decides whether
         * the backward walk moves by days or by months.
         */
        public ITPData.Granularity getGranularity() {
            ITPData.Granularity granularity;
            switch (this) {
                case WEEK:
                    granularity = ITPData.Granularity.DAY;
                    break;
                case TRIMESTER:
                case YEAR:
                    granularity = ITPData.Granularity.MONTH;
                    break;
                default:
                    granularity = ITPData.Granularity.MONTH;
                    break;
            }
            return granularity;
        }

        /**
         * The number of buckets in the window, which is also how far getPeriodStartEndTime reaches
         * back.
         */
        public int getOffset() {
            int offset;
            switch (this) {
                case WEEK:
                    offset = 7;
                    break;
                case TRIMESTER:
                    offset = 3;
                    break;
                case YEAR:
                    offset = 12;
                    break;
                default:
                    offset = 0;
                    break;
            }
            return offset;
        }

        /**
         * The whole window, ending at the start of the next day or month after now.
         */
        public long[] getPeriodStartEndTime() {
            return getStartEndTime(System.currentTimeMillis(), getOffset());
        }

        /**
         * A single bucket around the given time, from its start to the start of the next one.
         */
        public long[] getItemStartEndTime(long time) {
            return getStartEndTime(time, 1);
        }

        /**
         * Moves back offset - 1 units and truncates to midnight, or for months also to the first
         * day, to get the start. Adding offset units gives an exclusive end. In WEEK from
         * Wednesday the 10th, for example, the range is the 4th 00:00 to the 11th 00:00.
         */
        private long[] getStartEndTime(long time, int offset) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            switch (this) {
                case WEEK:
                    cal.add(Calendar.DAY_OF_MONTH, -offset + 1);
                    break;
                case TRIMESTER:
                case YEAR:
                    cal.add(Calendar.MONTH, -offset + 1);
                    // Months are aligned to their first day, so a TRIMESTER window always starts
                    // at the beginning of a month.
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    break;
            }
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long startTime = cal.getTimeInMillis();
            switch (this) {
                case WEEK:
                    cal.add(Calendar.DAY_OF_MONTH, offset);
                    break;
                case TRIMESTER:
                case YEAR:
                    cal.add(Calendar.MONTH, offset);
                    break;
            }
            long endTime = cal.getTimeInMillis();
            return new long[]{startTime, endTime};
        }

        @Override
        public String toString() {
            // Looks up the string resource named energy_period_ plus the lowercased name, such as
            // energy_period_week. If there is none it falls back to that lowercased name. It needs
            // the static context that onCreate sets.
            int resId = sContext.getResources().getIdentifier("energy_period_" + name().toLowerCase(), "string", sContext.getPackageName());
            if (resId > 0) {
                return sContext.getString(resId);
            } else {
                return name().toLowerCase();
            }
        }
    }
}
