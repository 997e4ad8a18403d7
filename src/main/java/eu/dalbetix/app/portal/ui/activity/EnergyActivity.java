/*
 * Shows one part's energy use as charts and lists hand-entered meter readings. Loading runs as a
 * chain: loadAll fetches activities, loadPartStreams fetches the part's streams, initEnergies
 * fills the energy selector, onEnergySelected fills the source spinner, and loadData picks the
 * matching streams and calls loadSensorData or loadHumanData. Every later UI change re-enters at
 * loadData, which reads the shared fields mTime, mGranularity, mSourceType and mSelectedEnergy.
 * Asynchronous replies recheck the live source, energy and granularity, so data for an old
 * selection is not drawn.
 */
package eu.dalbetix.app.portal.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.DataHelper;
import eu.dalbetix.app.portal.model.EnergyHelper;
import eu.dalbetix.app.portal.model.SourceType;
import eu.dalbetix.app.portal.ui.widget.CustomChartMarkerView;
import eu.dalbetix.app.portal.ui.widget.EnergySelector;
import eu.dalbetix.app.portal.util.di.Injector;
import eu.dalbetix.sdk.api.ITActivityApi;
import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITApiError;
import eu.dalbetix.sdk.api.ITDataApi;
import eu.dalbetix.sdk.api.ITStreamApi;
import eu.dalbetix.sdk.api.ITUserApi;
import eu.dalbetix.sdk.internal.model.ITPData;
import eu.dalbetix.sdk.internal.model.ITPEnergy;
import eu.dalbetix.sdk.internal.model.ITPIndex;
import eu.dalbetix.sdk.internal.model.ITPStream;
import eu.dalbetix.sdk.internal.model.ITPTags;
import eu.dalbetix.sdk.internal.ui.activity.ITPMeterReadingActivity;
import eu.dalbetix.sdk.internal.ui.adapter.ITPIndexHistoryAdapter;
import eu.dalbetix.sdk.internal.ui.widget.ITPDividerItemDecoration;
import eu.dalbetix.sdk.internal.ui.widget.ITPEnergyFloatingActionButton;
import eu.dalbetix.sdk.internal.ui.widget.ITPRecyclerItemClickListener;
import eu.dalbetix.sdk.model.ITActivity;
import eu.dalbetix.sdk.model.ITActivityList;
import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITDataResult;
import eu.dalbetix.sdk.model.ITEnergy;
import eu.dalbetix.sdk.model.ITStream;
import eu.dalbetix.sdk.model.ITUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Implements every listener it registers itself as: view clicks, checkbox changes, spinner
 * selection, energy selector changes, index list taps and the floating button's energy choice. All
 * UI events therefore funnel into the methods below, and most of them end in loadData.
 */
public class EnergyActivity extends AppCompatActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener, EnergySelector.EnergySelectionListener, ITPRecyclerItemClickListener.OnItemClickListener,
        ITPEnergyFloatingActionButton.OnEnergyClickListener {

    /**
     * Intent extra keys read in onCreate. EXTRA_PART is the part id, EXTRA_ENERGY an ITEnergy name
     * and EXTRA_SOURCE a SourceType ordinal. onActivityResult also reads EXTRA_ENERGY back from
     * the meter reading result.
     */
    public static final String EXTRA_ENERGY = "EXTRA_ENERGY";
    public static final String EXTRA_PART = "EXTRA_PART";
    public static final String EXTRA_SOURCE = "EXTRA_SOURCE";
    /**
     * Keys in the private preferences file. The comparison flag and the granularity ordinal
     * survive restarts and are restored in onCreate.
     */
    private static final String PREF_COMPARE_WITH_PREVIOUS_YEAR = "PREF_COMPARE_WITH_PREVIOUS_YEAR";
    private static final String PREF_GRANULARITY = "PREF_GRANULARITY";
    /**
     * Request code for both new and edited readings, so onActivityResult handles both the same
     * way.
     */
    private static final int REQUEST_METER_READING = 0;
    /**
     * Energies offered by the floating add-reading button; this list does not depend on which
     * energies the part's streams actually carry.
     */
    private static final ITEnergy[] ENERGIES = {ITEnergy.CALORIMETRY, ITEnergy.ELEC, ITEnergy.GAS, ITEnergy.WATER};

    /**
     * Formatters shared by all label code. DATE_FORMAT and MONTH_YEAR_FORMAT include the year and
     * serve as bucket keys in getDateLabel, while DAY_FORMAT and MONTH_FORMAT give the short
     * x-axis labels. Their locale is read once, when the class loads.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.getDefault());
    private static final DateFormat DAY_FORMAT = new SimpleDateFormat("dd", Locale.getDefault());
    private static final DateFormat DAY_MONTH_FORMAT = new SimpleDateFormat("dd MMM", Locale.getDefault());
    private static final DateFormat MONTH_FORMAT = new SimpleDateFormat("MMM", Locale.getDefault());
    private static final DateFormat MONTH_YEAR_FORMAT = new SimpleDateFormat("MMM yyyy", Locale.getDefault());

    /**
     * API clients filled in by Injector.inject in onCreate; nothing may use them before that call.
     */
    @Inject
    ITActivityApi mActivityApi;
    @Inject
    ITDataApi mDataApi;
    @Inject
    ITStreamApi mStreamApi;
    @Inject
    ITUserApi mUserApi;

    private BarChart mBarChart;
    private CheckBox mCompareWithPreviousYearButton;
    private TextView mDateTextView;
    private EnergySelector mEnergySelector;
    /**
     * Current bucket size, DAY or MONTH. It sets the window length, the label formats and the
     * navigation step, and it is persisted by ordinal.
     */
    private ITPData.Granularity mGranularity;
    private Button mGranularityDayButton;
    private Button mGranularityMonthButton;
    private View mGranularityView;
    private ITPIndexHistoryAdapter mIndexAdapter;
    /**
     * Mirrors the rows shown by mIndexAdapter so that onItemClick can map a tapped position back
     * to its ITPIndex; the two are cleared and filled together.
     */
    private List<ITPIndex> mIndexList = new ArrayList<>();
    private RecyclerView mIndexRecycler;
    private LineChart mLineChart;
    private ImageButton mNextButton;
    /**
     * Part id from the intent, empty when absent. It is used to list streams and is passed on to
     * the meter reading screen.
     */
    private String mPartId = "";
    private ImageButton mPreviousButton;
    /**
     * The part's streams that pass the frequency filter in loadPartStreams; onEnergySelected,
     * initEnergies and loadData all filter this list.
     */
    private List<ITStream> mPartStreams = new ArrayList<>();
    /**
     * Activity definitions from loadAll, which getActivity searches to turn activity keys into
     * display labels; empty until that call succeeds.
     */
    private List<ITActivity> mAllActivities = new ArrayList<>();
    private ITEnergy mSelectedEnergy;
    private SourceType mSourceType;
    private ArrayAdapter<SourceType> mSourcesAdapter;
    private Spinner mSourcesSpinner;
    /**
     * Anchor time of the visible window. loadData derives the start and end from it, and the
     * arrows move it by a month or a year.
     */
    private long mTime;
    /**
     * Current user, null until getCurrentUser succeeds, and it stays null if that call fails.
     * isIndexEditable compares its domain with an index's sponsor.
     */
    private ITUser mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come first, because loadAll at the end of this method calls the injected
        // APIs.
        Injector.inject(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras mPartId stays empty and mSelectedEnergy stays null; with extras and
            // no energy given, the energy defaults to ELEC.
            mPartId = extras.getString(EXTRA_PART, "");
            mSelectedEnergy = ITEnergy.fromString(extras.getString(EXTRA_ENERGY, ITEnergy.ELEC.name()));
        }

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_energy);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.title_energy);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mEnergySelector = (EnergySelector) findViewById(R.id.energy_selector);
        mGranularityView = findViewById(R.id.layout_granularity);
        mGranularityDayButton = (Button) findViewById(R.id.button_day);
        mGranularityMonthButton = (Button) findViewById(R.id.button_month);
        mCompareWithPreviousYearButton = (CheckBox) findViewById(R.id.checkbox_previous_year);
        mDateTextView = (TextView) findViewById(R.id.text_date);
        mPreviousButton = (ImageButton) findViewById(R.id.button_previous);
        mNextButton = (ImageButton) findViewById(R.id.button_next);
        mBarChart = (BarChart) findViewById(R.id.bar_chart);
        mLineChart = (LineChart) findViewById(R.id.line_chart);
        mSourcesSpinner = (Spinner) findViewById(R.id.spinner_sources);
        mIndexRecycler = (RecyclerView) findViewById(R.id.recycler_indices);

        View dimView = findViewById(R.id.dim_view);
        ITPEnergyFloatingActionButton fab = (ITPEnergyFloatingActionButton) findViewById(R.id.fab_add_index);
        // The add button is looked up with a null check, so a layout without it still works. When
        // present, it uses dimView while open and reports the chosen energy through onEnergyClick.
        if (fab != null) {
            fab.setDimView(dimView);
            fab.setEnergies(Arrays.asList(ENERGIES));
            fab.setListener(this);
        }

        // A high elevation keeps the dim overlay drawn above sibling views that have lower
        // elevation.
        ViewCompat.setElevation(dimView, 99);

        mEnergySelector.setEnergyChangedListener(this);

        // Sources spinner
        mSourcesAdapter = new ArrayAdapter<SourceType>(this, android.R.layout.simple_spinner_dropdown_item) {

            // Both overrides reuse the stock row layout and only replace its text with the
            // upper-cased source label, once for the dropdown rows and once for the closed
            // spinner.
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                SourceType sourceType = getItem(position);
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(sourceType.getLabel(getContext()).toUpperCase());
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SourceType sourceType = getItem(position);
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(sourceType.getLabel(getContext()).toUpperCase());
                return view;
            }
        };
        mSourcesSpinner.setAdapter(mSourcesAdapter);
        // onItemSelected stores the chosen source and reloads. A setSelection call in
        // onEnergySelected also triggers it whenever the position changes.
        mSourcesSpinner.setOnItemSelectedListener(this);

        if (extras != null) {
            // The extra holds a SourceType ordinal and defaults to SENSOR's ordinal; without
            // extras, SENSOR is used directly.
            mSourceType = SourceType.values()[extras.getInt(EXTRA_SOURCE, SourceType.SENSOR.ordinal())];
        } else {
            mSourceType = SourceType.SENSOR;
        }

        // Charts
        setupChart(mBarChart);
        // Both charts get the same setup. Only one is visible at a time: getBarLineChart chooses
        // per energy, and loadHumanData forces bars.
        setupChart(mLineChart);

        // Index RecyclerView
        mIndexAdapter = new ITPIndexHistoryAdapter(R.layout.item_index_history);

        // A divider separates the rows, and taps reach onItemClick through the touch listener
        // instead of per-row click handlers.
        mIndexRecycler.addItemDecoration(new ITPDividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mIndexRecycler.addOnItemTouchListener(new ITPRecyclerItemClickListener(this, this));
        mIndexRecycler.setAdapter(mIndexAdapter);
        mIndexRecycler.setHasFixedSize(true);
        mIndexRecycler.setLayoutManager(new LinearLayoutManager(this));

        // Restore saved preferences
        SharedPreferences sharedPreferences = getSharedPreferences(App.PREF_FILE_NAME, MODE_PRIVATE);

        // Granularity
        int granularityId = sharedPreferences.getInt(PREF_GRANULARITY, ITPData.Granularity.MONTH.ordinal());
        // The stored ordinal defaults to MONTH. The active button is light gray and the other
        // white, the same colors onClick sets later.
        mGranularity = ITPData.Granularity.values()[granularityId];
        switch (mGranularity) {
            case DAY:
                mGranularityDayButton.setBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
                mGranularityMonthButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
                break;
            case MONTH:
                mGranularityDayButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
                mGranularityMonthButton.setBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
                break;
        }

        boolean comparison = sharedPreferences.getBoolean(PREF_COMPARE_WITH_PREVIOUS_YEAR, false);
        // The checked state is restored before the listener is attached, so restoring it neither
        // saves the preference again nor starts a load.
        mCompareWithPreviousYearButton.setChecked(comparison);
        mCompareWithPreviousYearButton.setOnCheckedChangeListener(this);

        // The window starts at the present moment; navigation only moves mTime relative to this.
        mTime = System.currentTimeMillis();

        // Nothing is fetched until all views, adapters and settings above are ready, because the
        // callbacks started here write to them.
        loadAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles both new and edited readings. On success, the returned energy becomes selected
        // (ELEC if none came back), the source switches to HUMAN so the reading is visible, and
        // the streams are reloaded because saving may have created a new one.
        if (requestCode == REQUEST_METER_READING) {
            if (resultCode == RESULT_OK) {
                String energyName = data.getStringExtra(EXTRA_ENERGY);

                // Select energy
                mSelectedEnergy = TextUtils.isEmpty(energyName) ? ITEnergy.ELEC : ITEnergy.fromString(energyName);

                // Change source to HUMAN
                mSourceType = SourceType.HUMAN;

                loadPartStreams();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The granularity buttons save the choice and reload. The comparison checkbox is hidden
        // for DAY because the load methods only build a previous-year comparison for MONTH.
        SharedPreferences sharedPreferences = getSharedPreferences(App.PREF_FILE_NAME, MODE_PRIVATE);

        switch (view.getId()) {
            case R.id.button_day:
                mGranularityDayButton.setBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
                mGranularityMonthButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
                mCompareWithPreviousYearButton.setVisibility(View.INVISIBLE);

                mGranularity = ITPData.Granularity.DAY;

                sharedPreferences.edit().putInt(PREF_GRANULARITY, mGranularity.ordinal()).apply();

                loadData();

                break;
            case R.id.button_month:
                mGranularityDayButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
                mGranularityMonthButton.setBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
                mCompareWithPreviousYearButton.setVisibility(View.VISIBLE);

                mGranularity = ITPData.Granularity.MONTH;

                sharedPreferences.edit().putInt(PREF_GRANULARITY, mGranularity.ordinal()).apply();

                loadData();

                break;
            // The arrows shift mTime and reload; navigatePrevious and navigateNext set the step
            // size.
            case R.id.button_previous:
                navigatePrevious();
                break;
            case R.id.button_next:
                navigateNext();
                break;
        }
    }

    @Override
    public void onEnergyClick(ITEnergy energy) {
        startMeterReadingActivity(energy);
    }

    /**
     * A null energy does nothing. The reading screen gets the part id and energy name, its result
     * comes back to onActivityResult under REQUEST_METER_READING, and a tracking event records
     * that the reading started from this screen.
     */
    private void startMeterReadingActivity(ITEnergy energy) {
        if (energy != null) {
            Intent intent = new Intent(this, ITPMeterReadingActivity.class);
            intent.putExtra(ITPMeterReadingActivity.EXTRA_PART_ID, mPartId);
            intent.putExtra(ITPMeterReadingActivity.EXTRA_ENERGY, energy.name());
            startActivityForResult(intent, REQUEST_METER_READING);

            ((App) getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_energy))
                    .setAction(getString(R.string.ga_action_energy_index_new))
                    .setLabel(getString(R.string.ga_label_energy_index_new_from_activity))
                    .build());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Only the previous-year checkbox is handled. Its state is saved and the chart reloaded,
        // and the load methods read isChecked again when deciding whether to fetch last year's
        // data.
        if (button.getId() == R.id.checkbox_previous_year) {
            SharedPreferences sharedPreferences = getSharedPreferences(App.PREF_FILE_NAME, MODE_PRIVATE);

            sharedPreferences.edit().putBoolean(PREF_COMPARE_WITH_PREVIOUS_YEAR, checked).apply();

            loadData();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Fires for user choices and for programmatic setSelection calls that change the position,
        // so both paths end in loadData.
        if (parent == mSourcesSpinner) {
            mSourceType = mSourcesAdapter.getItem(position);
            loadData();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onEnergySelected(ITEnergy energy) {
        // Runs when the energy selector reports a choice. It clears both charts and the index
        // list, then rebuilds the source spinner from the streams of that energy.
        mSelectedEnergy = energy;

        mBarChart.setNoDataText(getString(R.string.loading));
        mLineChart.setNoDataText(getString(R.string.loading));
        mBarChart.clear();
        mLineChart.clear();

        // Clear index recycler
        mIndexList.clear();
        mIndexAdapter.clearIndexes();

        List<SourceType> sourceTypeList = new ArrayList<>();

        // Collects each distinct source type among the streams whose measure type maps to the
        // chosen energy. For example, two sensor streams and one hand-entered stream give one
        // SENSOR and one HUMAN entry before sorting.
        for (ITStream stream : mPartStreams) {
            ITEnergy streamEnergy = EnergyHelper.fromMeasureType(ITPStream.getMeasureType(stream));

            if (streamEnergy == energy) {
                SourceType streamSourceType = SourceType.fromStream(stream);
                if (!sourceTypeList.contains(streamSourceType)) {
                    sourceTypeList.add(streamSourceType);
                }
            }
        }

        // Sort sources by name
        Collections.sort(sourceTypeList, new Comparator<SourceType>() {
            // Orders sources case-insensitively by their string form, so the spinner order does
            // not depend on stream order.
            @Override
            public int compare(SourceType lhs, SourceType rhs) {
                return lhs.toString().compareToIgnoreCase(rhs.toString());
            }
        });

        // The old position is saved before the adapter is cleared, so the code below can tell
        // whether the new selection lands on the same index.
        int selectedSource = mSourcesSpinner.getSelectedItemPosition();
        mSourcesAdapter.clear();

        // With no stream for this energy, the charts show the no-data text and the spinner is
        // hidden below.
        if (sourceTypeList.isEmpty()) {
            mBarChart.setNoDataText(getString(R.string.energy_no_data));
            mLineChart.setNoDataText(getString(R.string.energy_no_data));
            mBarChart.clear();
            mLineChart.clear();
        } else {
            mSourcesAdapter.addAll(sourceTypeList);

            // Keeps the current source if this energy has it. getPosition returns -1 otherwise,
            // and Math.max turns that into the first entry.
            mSourcesSpinner.setSelection(Math.max(0, mSourcesAdapter.getPosition(mSourceType)));

            // Spinner does not call onItemSelected when the position is unchanged, so in that case
            // the source is read and the data loaded here; when the position changed,
            // onItemSelected does the load. Example: old position 0 and SENSOR again at position 0
            // of the new list means the load happens here.
            if (mSourcesSpinner.getSelectedItemPosition() == selectedSource) {
                mSourceType = (SourceType) mSourcesSpinner.getSelectedItem();

                loadData();
            }
        }

        mSourcesSpinner.setVisibility(mSourcesAdapter.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onItemClick(View view, int position) {
        // mIndexList and the adapter hold the same items in the same order, so the row position
        // indexes the list directly.
        ITPIndex index = mIndexList.get(position);
        if (isIndexEditable(index)) {
            Intent intent = new Intent(this, ITPMeterReadingActivity.class);
            intent.putExtra(ITPMeterReadingActivity.EXTRA_PART_ID, mPartId);
            intent.putExtra(ITPMeterReadingActivity.EXTRA_ENERGY, mSelectedEnergy.name());

            // Only an index with values is sent for editing. Each non-null value goes in as a
            // double keyed by its activity, together with the index timestamp. Otherwise the
            // screen opens with just the part and the energy.
            if (index.values != null && !index.values.isEmpty()) {
                Bundle valuesBundle = new Bundle();

                for (Map.Entry<String, Number> indexEntry : index.values.entrySet()) {
                    String activity = indexEntry.getKey();
                    Number value = indexEntry.getValue();
                    if (value != null) {
                        valuesBundle.putDouble(activity, value.doubleValue());
                    }
                }

                intent.putExtra(ITPMeterReadingActivity.EXTRA_VALUES, valuesBundle);
                intent.putExtra(ITPMeterReadingActivity.EXTRA_TIME, index.timestamp);
            }

            startActivityForResult(intent, REQUEST_METER_READING);

            ((App) getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_energy))
                    .setAction(getString(R.string.ga_action_energy_index_modify))
                    .build());
        } else {
            // Indices from another sponsor cannot be opened; a message explains why instead.
            Snackbar.make(mIndexRecycler, R.string.meter_reading_edit_forbidden, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * An index with no sponsor is editable by anyone; otherwise the loaded user's domain must
     * equal the sponsor. While mUser is null, only indices without a sponsor pass.
     */
    private boolean isIndexEditable(@NonNull ITPIndex index) {
        return TextUtils.isEmpty(index.sponsor) || (mUser != null && TextUtils.equals(mUser
                .domain, index.sponsor));
    }

    /**
     * Setup default parameters for a bar or line chart
     *
     * @param chart the chart to setup
     */
    private void setupChart(BarLineChartBase chart) {
        // Allows only horizontal zoom and drag. Tap highlighting shows CustomChartMarkerView,
        // legend squares are centered below the chart, the gray bottom x axis has no grid lines,
        // the left axis starts at 0 and the right axis is off. The info paint color applies to the
        // no-data text.
        float textSize = getResources().getDimension(R.dimen.chart_text_size);

        chart.setDescription(null);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDragEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setExtraBottomOffset(getResources().getDimension(R.dimen.chart_legend_y_offset));
        chart.setHardwareAccelerationEnabled(true);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(true);
        chart.setMarkerView(new CustomChartMarkerView(chart));
        chart.setNoDataText(getString(R.string.loading));
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(false);

        chart.getLegend().setTextSize(textSize);
        chart.getLegend().setForm(Legend.LegendForm.SQUARE);
        chart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        chart.getLegend().setXEntrySpace(getResources().getDimension(R.dimen.chart_legend_x_space));
        chart.getLegend().setWordWrapEnabled(true);

        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setTextColor(Color.GRAY);
        chart.getXAxis().setTextSize(textSize);

        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisLeft().setAxisMinValue(0);
        chart.getAxisLeft().setTextColor(Color.GRAY);
        chart.getAxisLeft().setTextSize(textSize);

        chart.getAxisRight().setEnabled(false);

        chart.getPaint(Chart.PAINT_INFO).setColor(ContextCompat.getColor(this, android.R.color.secondary_text_dark));
    }

    private void loadAll() {
        // Activities are fetched first, and streams only after they arrive, so getActivity can
        // label series by the time charts are built. On failure no streams load and both charts
        // show the no-data text.
        mActivityApi.get(new ITApiCallback<ITActivityList>() {

            @Override
            public void onSuccess(ITActivityList result) {
                mAllActivities = result.activities;

                loadPartStreams();
            }

            @Override
            public void onFailure(int httpCode, String message) {
                String errorMessage = ITApiError.getHumanReadableMessage(EnergyActivity.this, httpCode, message);
                Snackbar.make(mEnergySelector, errorMessage, Snackbar.LENGTH_LONG).show();

                mBarChart.setNoDataText(getString(R.string.energy_no_data));
                mLineChart.setNoDataText(getString(R.string.energy_no_data));
                mBarChart.clear();
                mLineChart.clear();
            }
        });

        // Current User
        mUserApi.getCurrentUser(new ITApiCallback<ITUser>() {
            @Override
            public void onSuccess(ITUser result) {
                // Runs in parallel with the activity request, and its failure is ignored. The user
                // is kept for isIndexEditable and handed to the index adapter.
                mUser = result;
                mIndexAdapter.setUser(mUser);
            }

            @Override
            public void onFailure(int httpCode, String message) {
                // Ignore
            }
        });
    }

    private void loadPartStreams() {
        // Fetches the part's stream ids (second argument null), then each stream. With no ids, the
        // period controls are hidden and the charts ask for a reading. Otherwise the controls are
        // shown, and the energy selector is filled once every per-stream call has replied. A
        // tracking event records the number of ids.
        mStreamApi.getByPartId(mPartId, null, new ITApiCallback<List<String>>() {

            @Override
            public void onSuccess(final List<String> result) {
                // Cleared inside the reply, so a reload after onActivityResult replaces the list
                // instead of appending to it.
                mPartStreams.clear();

                if (result.isEmpty()) {
                    mGranularityView.setVisibility(View.INVISIBLE);
                    mDateTextView.setVisibility(View.INVISIBLE);
                    mPreviousButton.setVisibility(View.INVISIBLE);
                    mNextButton.setVisibility(View.INVISIBLE);
                    mCompareWithPreviousYearButton.setVisibility(View.INVISIBLE);

                    mBarChart.setNoDataText(getString(R.string.energy_no_data_enter_index));
                    mLineChart.setNoDataText(getString(R.string.energy_no_data_enter_index));
                    mBarChart.invalidate();
                    mLineChart.invalidate();
                } else {
                    // Count the responses and init energies once every stream has answered
                    ITApiCallback<ITStream> callback = new ITApiCallback<ITStream>() {

                        // Counts replies, successful or failed, so initEnergies runs once, when
                        // the last of result.size() calls returns. Both methods are synchronized
                        // so that concurrent replies cannot lose an increment. Example: three ids
                        // with one failure give counts 1, 2, 3, and the third reply starts
                        // initEnergies with two streams.
                        private int streamCount = 0;

                        @Override
                        public synchronized void onSuccess(ITStream stream) {
                            // Keep only daily streams and streams without frequency
                            int frequency = ITPStream.getFrequency(stream);
                            // 24*60 is one day in minutes, and 0 counts as no frequency. Other
                            // streams are counted but not kept.
                            if (frequency == 0 || frequency == 24 * 60) {
                                mPartStreams.add(stream);
                            }

                            streamCount++;

                            if (streamCount == result.size()) {
                                initEnergies();
                            }
                        }

                        @Override
                        public synchronized void onFailure(int httpCode, String message) {
                            // A failed stream still counts, so one error cannot stop initEnergies
                            // from running.
                            streamCount++;

                            if (streamCount == result.size()) {
                                initEnergies();
                            }
                        }
                    };

                    // Get streams data
                    for (String streamId : result) {
                        mStreamApi.get(streamId, callback);
                    }

                    mGranularityView.setVisibility(View.VISIBLE);
                    mDateTextView.setVisibility(View.VISIBLE);
                    mPreviousButton.setVisibility(View.VISIBLE);
                    mNextButton.setVisibility(View.VISIBLE);
                    // The comparison checkbox reappears only under MONTH granularity, as in
                    // onClick.
                    mCompareWithPreviousYearButton.setVisibility(mGranularity == ITPData.Granularity.MONTH ? View.VISIBLE : View.INVISIBLE);
                }

                ((App) getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_energy))
                        .setAction(getString(R.string.ga_action_energy_streams))
                        .setValue(result.size())
                        .build());
            }

            @Override
            public void onFailure(int httpCode, String message) {
                // Failure shows the error and the same hidden-controls state as a part with no
                // streams.
                String errorMessage = ITApiError.getHumanReadableMessage(EnergyActivity.this, httpCode, message);
                Snackbar.make(mBarChart, errorMessage, Snackbar.LENGTH_LONG).show();

                mGranularityView.setVisibility(View.INVISIBLE);
                mDateTextView.setVisibility(View.INVISIBLE);
                mPreviousButton.setVisibility(View.INVISIBLE);
                mNextButton.setVisibility(View.INVISIBLE);
                mCompareWithPreviousYearButton.setVisibility(View.INVISIBLE);

                mBarChart.setNoDataText(getString(R.string.energy_no_data_enter_index));
                mLineChart.setNoDataText(getString(R.string.energy_no_data_enter_index));
                mBarChart.invalidate();
                mLineChart.invalidate();
            }
        });
    }

    /**
     * Initialize energy selector
     */
    private void initEnergies() {
        // Builds the distinct, non-null energies among mPartStreams, sorts them by string form and
        // starts at mSelectedEnergy's index, or at 0 when it is absent or null. Example: two GAS
        // streams and one ELEC stream give two entries.
        List<ITEnergy> energies = new ArrayList<>();
        for (ITStream stream : mPartStreams) {
            ITEnergy energy = EnergyHelper.fromMeasureType(ITPStream.getMeasureType(stream));
            if (energy != null && !energies.contains(energy)) {
                energies.add(energy);
            }
        }

        Collections.sort(energies, new Comparator<ITEnergy>() {
            @Override
            public int compare(ITEnergy lhs, ITEnergy rhs) {
                return lhs.toString().compareTo(rhs.toString());
            }
        });

        int position = 0;
        for (int i = 0; i < energies.size(); i++) {
            if (energies.get(i) == mSelectedEnergy) {
                position = i;
                break;
            }
        }

        // Choices made in the selector come back through onEnergySelected, registered in onCreate.
        // A tracking event records how many energies were found.
        mEnergySelector.setEnergies(energies, position);

        ((App) getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category_energy))
                .setAction(getString(R.string.ga_action_energy_energies))
                .setValue(energies.size())
                .build());
    }

    private void loadData() {
        // Turns mTime and mGranularity into an inclusive window, sets the date label and
        // delegates. Both cases overwrite start, so its initial value is never used.
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(mTime);

        // Compute chart boundaries
        switch (mGranularity) {
            case DAY:
                // DAY ends the window at the last millisecond of mTime's day and starts it at
                // midnight 29 days earlier, which gives 30 daily slots. Example: mTime on day 30
                // of a month gives a start at 00:00 on day 1 of that same month.
                end.set(Calendar.HOUR_OF_DAY, 23);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);
                end.set(Calendar.MILLISECOND, 999);

                start.setTime(end.getTime());
                start.add(Calendar.DATE, -29);
                start.set(Calendar.HOUR_OF_DAY, 0);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);

                // Update date label
                String start30Days = DAY_MONTH_FORMAT.format(start.getTime()).toUpperCase();
                String end30Days = DAY_MONTH_FORMAT.format(end.getTime()).toUpperCase();
                mDateTextView.setText(getString(R.string.energy_period, start30Days, end30Days));
                break;
            case MONTH:
                // MONTH ends the window at the last millisecond of mTime's month (the first of the
                // next month minus 1 ms) and starts it on the first day of the month eleven months
                // earlier, which gives 12 slots. Example: mTime in March gives April of the
                // previous year through the end of March. Setting the day to 1 after subtracting
                // months discards any clamped day.
                end.set(Calendar.DAY_OF_MONTH, 1);
                end.set(Calendar.HOUR_OF_DAY, 0);
                end.set(Calendar.MINUTE, 0);
                end.set(Calendar.SECOND, 0);
                end.set(Calendar.MILLISECOND, 0);
                end.add(Calendar.MONTH, 1);
                end.add(Calendar.MILLISECOND, -1);

                start.setTime(end.getTime());
                start.add(Calendar.MONTH, -11);
                start.set(Calendar.DATE, 1);
                start.set(Calendar.HOUR_OF_DAY, 0);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);

                // Update date label
                String startYear = MONTH_YEAR_FORMAT.format(start.getTime()).toUpperCase();
                String endYear = MONTH_YEAR_FORMAT.format(end.getTime()).toUpperCase();
                mDateTextView.setText(getString(R.string.energy_period, startYear, endYear));
                break;
        }

        // The label above was built from these same two bounds.
        loadData(start.getTimeInMillis(), end.getTimeInMillis());
    }

    private void loadData(long start, long end) {
        // Both charts and the index list are reset before anything is fetched, so the previous
        // selection's data does not stay visible while loading.
        mBarChart.setNoDataText(getString(R.string.loading));
        mLineChart.setNoDataText(getString(R.string.loading));
        mBarChart.clear();
        mLineChart.clear();

        // Clear index recycler
        mIndexList.clear();
        mIndexAdapter.clearIndexes();

        // The current energy, granularity and source are copied for the tracking events and the
        // stream filter. The fetch methods later compare their own captured values with the live
        // fields to discard stale replies.
        final ITEnergy selectedEnergy = mSelectedEnergy;
        final ITPData.Granularity selectedGranularity = mGranularity;
        final SourceType selectedSourceType = mSourceType;

        // The energy's expected data type, used to match sensor streams and passed to the sensor
        // fetch.
        final ITData.Type dataType = EnergyHelper.getDataType(mSelectedEnergy);

        Tracker tracker = ((App) getApplication()).getDefaultTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category_energy))
                .setAction(getString(R.string.ga_action_energy_data))
                .setLabel(selectedEnergy.toString())
                .build());
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category_energy))
                .setAction(getString(R.string.ga_action_energy_data_granularity))
                .setLabel(selectedGranularity.toString())
                .build());
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category_energy))
                .setAction(getString(R.string.ga_action_energy_data_source))
                .setLabel(selectedSourceType.toString())
                .build());

        if (mCompareWithPreviousYearButton.isChecked()) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_energy))
                    .setAction(getString(R.string.ga_action_energy_data_comparison))
                    .build());
        }

        List<ITStream> streams = new ArrayList<>();

        // Get selected streams
        for (ITStream stream : mPartStreams) {
            // A stream is kept when its energy and source match and its data type fits the source:
            // UNKNOWN always fits, HUMAN needs SNAPSHOT, and SENSOR needs the type from
            // getDataType for this energy. Example: a SENSOR stream whose type differs from that
            // value is skipped.
            ITEnergy streamEnergy = EnergyHelper.fromMeasureType(ITPStream.getMeasureType(stream));
            SourceType streamSourceType = SourceType.fromStream(stream);
            ITData.Type streamDataType = ITPStream.getDataType(stream);

            if (streamEnergy == selectedEnergy) {
                if (streamSourceType == selectedSourceType) {
                    if (streamDataType == ITData.Type.UNKNOWN ||
                            (streamSourceType == SourceType.HUMAN && streamDataType == ITData.Type.SNAPSHOT) ||
                            (streamSourceType == SourceType.SENSOR && streamDataType == dataType)) {
                        streams.add(stream);
                    }
                }
            }
        }

        // With no matching stream, the cleared charts show the no-data text, the index list is
        // hidden and nothing is fetched.
        if (streams.isEmpty()) {
            mBarChart.setNoDataText(getString(R.string.energy_no_data));
            mLineChart.setNoDataText(getString(R.string.energy_no_data));

            mIndexRecycler.setVisibility(View.GONE);
        } else {
            // Only the ids are sent; each returned result carries its stream, which the builders
            // read for unit, activity and room.
            String[] streamIds = new String[streams.size()];
            for (int i = 0; i < streams.size(); i++) {
                streamIds[i] = streams.get(i).id;
            }

            // The index list is only used for HUMAN, so SENSOR hides it right after starting the
            // fetch. Any other source type loads nothing.
            if (mSourceType == SourceType.SENSOR) {
                loadSensorData(dataType, streamIds, start, end, selectedEnergy, selectedGranularity);

                mIndexRecycler.setVisibility(View.GONE);
            } else if (mSourceType == SourceType.HUMAN) {
                loadHumanData(streamIds, start, end, selectedEnergy, selectedGranularity);
            }
        }
    }

    private void loadSensorData(final ITData.Type dataType, final String[] streamIds, final long start, final long end,
                                final ITEnergy energy, final ITPData.Granularity granularity) {
        // Chooses and shows the chart before the request, so the loading state appears on the
        // chart that will be filled.
        final BarLineChartBase chart = getBarLineChart(energy);

        // Values are requested per day even under MONTH, and getDateLabel builds the monthly
        // buckets locally. The reply is only used if the spinner, energy and granularity still
        // match this request.
        mDataApi.getByStream(dataType, streamIds, ITData.Granularity.DAY, start, end, 1, new ITApiCallback<List<ITDataResult>>() {

            @Override
            public void onSuccess(final List<ITDataResult> result) {
                if (mSourcesSpinner.getSelectedItem() == SourceType.SENSOR && energy.equals(mSelectedEnergy) && granularity.equals(mGranularity)) {
                    if (result == null || result.isEmpty()) {
                        chart.setNoDataText(getString(R.string.energy_no_data));
                        chart.clear();
                    } else {
                        // The unit of the first result's stream labels the whole y axis.
                        String token = ITPStream.getUnit(result.get(0).stream);
                        final String unit = ITPTags.getShortLabel(EnergyActivity.this, token);

                        chart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
                            @Override
                            public String getFormattedValue(float value, YAxis yAxis) {
                                return getString(R.string.data_value_yaxis, value, unit);
                            }
                        });

                        // The x labels cover the same window as the data sets, so entry positions
                        // match label indices: 30 day numbers or 12 month names.
                        final List<String> xVals = getXVals(start, end, mGranularity);

                        final List<DataSet> dataSets = new ArrayList<>();

                        // TEMP gives one average line per stream; every other energy gives one
                        // stacked consumption bar set.
                        if (energy == ITEnergy.TEMP) {
                            dataSets.addAll(getAvgDataSets(start, end, result, mGranularity, false));
                        } else {
                            dataSets.add(getConsDataSet(start, end, result, mGranularity, false));
                        }

                        // Comparison applies only to MONTH. The previous period runs from one year
                        // before start to 1 ms before start, the 12 months just before the window.
                        // Example: a start on April 1 at midnight gives April 1 a year earlier
                        // through March 31 at 23:59:59.999.
                        if (granularity == ITPData.Granularity.MONTH && mCompareWithPreviousYearButton.isChecked()) {
                            // Compute previous year period
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(start);
                            calendar.add(Calendar.YEAR, -1);

                            final long previousYearStart = calendar.getTimeInMillis();
                            final long previousYearEnd = start - 1;

                            // Load previous year data
                            mDataApi.getByStream(dataType, streamIds, ITData.Granularity.DAY, previousYearStart, previousYearEnd, 1, new ITApiCallback<List<ITDataResult>>() {
                                // The previous year is requested with the current year's data
                                // type (averages for TEMP, deltas otherwise). Before drawing, the
                                // reply checks the live selection again and checks that the box is
                                // still ticked; if it was unticked meanwhile, this reply draws
                                // nothing.
                                @Override
                                public void onSuccess(List<ITDataResult> result) {
                                    if (mSourcesSpinner.getSelectedItem() == SourceType.SENSOR && energy.equals(mSelectedEnergy) && granularity.equals(mGranularity)) {
                                        if (mCompareWithPreviousYearButton.isChecked()) {
                                            if (result == null) {
                                                // Just display current year data
                                                chart.getLegend().resetCustom();
                                                // A null reply draws the current year alone, after
                                                // the custom legend from an earlier comparison is
                                                // cleared.
                                                setChartData(chart, xVals, dataSets);
                                                chart.invalidate();
                                            } else {
                                                // The previous year's sets are built from their own
                                                // start, so position 0 is their first month and
                                                // aligns with the first x label. dim=true gives them
                                                // empty labels and lower opacity. They are then
                                                // inserted at index 0, ahead of the current year's
                                                // sets.
                                                List<DataSet> previousYearDataSets = new ArrayList<>();

                                                // Update data sets
                                                if (energy == ITEnergy.TEMP) {
                                                    previousYearDataSets.addAll(getAvgDataSets(previousYearStart, previousYearEnd, result, mGranularity, true));
                                                } else {
                                                    previousYearDataSets.add(getConsDataSet(previousYearStart, previousYearEnd, result, mGranularity, true));
                                                }

                                                // Previous year data sets
                                                dataSets.addAll(0, previousYearDataSets);

                                                // Update chart
                                                ChartData chartData = setChartData(chart, xVals, dataSets);

                                                // Filter legend label and colors
                                                chart.getLegend().resetCustom();

                                                // The legend is first computed from the data to
                                                // collect default colors and labels. Dimmed sets
                                                // have empty labels, so those entries are dropped,
                                                // the rest become a custom legend, and the legend is
                                                // computed again to apply it. resetCustom beforehand
                                                // makes the first pass read the data, not an old
                                                // custom legend.
                                                chart.getLegendRenderer().computeLegend(chartData);

                                                int[] colors = chart.getLegend().getColors();
                                                String[] labels = chart.getLegend().getLabels();

                                                List<Integer> legendColors = new ArrayList<>();
                                                List<String> legendLabels = new ArrayList<>();

                                                for (int j = 0; j < labels.length; j++) {
                                                    if (!TextUtils.isEmpty(labels[j])) {
                                                        legendColors.add(colors[j]);
                                                        legendLabels.add(labels[j]);
                                                    }
                                                }

                                                chart.getLegend().setCustom(legendColors, legendLabels);

                                                chart.getLegendRenderer().computeLegend(chartData);

                                                // Invalidate chart
                                                chart.invalidate();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int httpCode, String message) {
                                    // If the previous-year request fails, the error is shown and
                                    // the current year is still drawn alone.
                                    String errorMessage = ITApiError.getHumanReadableMessage(EnergyActivity.this, httpCode, message);
                                    Snackbar.make(chart, errorMessage, Snackbar.LENGTH_LONG).show();

                                    // Just display current year data
                                    chart.getLegend().resetCustom();
                                    setChartData(chart, xVals, dataSets);
                                    chart.invalidate();
                                }
                            });
                        } else {
                            // Without comparison, any custom legend from an earlier comparison is
                            // cleared and the current sets are drawn.
                            chart.getLegend().resetCustom();
                            setChartData(chart, xVals, dataSets);
                            chart.invalidate();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, String message) {
                // If the main request fails, the error is shown and the chosen chart stays empty
                // with the no-data text.
                String errorMessage = ITApiError.getHumanReadableMessage(EnergyActivity.this, httpCode, message);
                Snackbar.make(chart, errorMessage, Snackbar.LENGTH_LONG).show();

                chart.setNoDataText(getString(R.string.energy_no_data));
                chart.clear();
            }
        });
    }

    private void loadHumanData(final String[] streamIds, final long start, final long end,
                               final ITEnergy energy, final ITPData.Granularity granularity) {
        // Hand-entered readings are always drawn as bars, whatever the energy, so the line chart
        // is hidden here.
        mBarChart.setVisibility(View.VISIBLE);
        mLineChart.setVisibility(View.INVISIBLE);

        // Readings are fetched as SNAPSHOT values per day. The reply is used only if HUMAN is
        // still selected and the energy and granularity still match.
        mDataApi.getByStream(ITData.Type.SNAPSHOT, streamIds, ITData.Granularity.DAY, start, end, 1, new ITApiCallback<List<ITDataResult>>() {

            @Override
            public void onSuccess(final List<ITDataResult> result) {
                // Readings callback
                if (mSourcesSpinner.getSelectedItem() == SourceType.HUMAN && energy.equals(mSelectedEnergy) && granularity.equals(mGranularity)) {
                    if (result == null || result.isEmpty()) {
                        mBarChart.setNoDataText(getString(R.string.energy_no_data));
                        mBarChart.clear();
                        mIndexRecycler.setVisibility(View.GONE);
                    } else {
                        // In "HUMAN" case, get recorded indices to show them
                        List<ITPIndex> indexList = ITPData.getHumanIndices(result);
                        // Readings found in the reply are listed; mIndexList and the adapter get
                        // the same list, so taps map to the right index, also when an earlier
                        // window's reply was listed first. When none are found, the list's
                        // visibility is not changed.
                        if (!indexList.isEmpty()) {
                            mIndexList.clear();
                            mIndexList.addAll(indexList);
                            mIndexAdapter.setIndexes(indexList);

                            mIndexRecycler.setVisibility(View.VISIBLE);
                        }

                        // Group data time series by activity
                        List<ITDataResult> groupedResult = DataHelper.getHumanDataGroupedByActivity(result);

                        // Grouping by activity merges the series so each activity forms one stack
                        // segment. If nothing remains, the chart shows no data and the index list
                        // is hidden, even if indices were just added above.
                        if (groupedResult.isEmpty()) {
                            mBarChart.setNoDataText(getString(R.string.energy_no_data));
                            mBarChart.clear();
                            mIndexRecycler.setVisibility(View.GONE);
                        } else {
                            // Here the unit comes straight from the unit tag of the first result's
                            // stream.
                            String token = result.get(0).stream.tags.get("unit");
                            final String unit = ITPTags.getShortLabel(EnergyActivity.this, token);

                            mBarChart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
                                @Override
                                public String getFormattedValue(float value, YAxis yAxis) {
                                    return getString(R.string.data_value_yaxis, value, unit);
                                }
                            });

                            final List<String> xVals = getXVals(start, end, mGranularity);

                            // Compute deltas based on snapshots, granularity and boundaries
                            for (ITDataResult dataResult : groupedResult) {
                                // Each snapshot series is turned into a delta series for this
                                // window and granularity, replacing dataResult.data in place;
                                // getConsDataSet then sums the deltas per period.
                                dataResult.data = ITPData.getDeltaFromSnapshot(dataResult.data, start, end, granularity);
                            }
                            // Declared final so the nested callbacks can reuse the current year's
                            // set in every branch.
                            final BarDataSet dataSet = getConsDataSet(start, end, groupedResult, mGranularity, false);

                            if (granularity == ITPData.Granularity.MONTH && mCompareWithPreviousYearButton.isChecked()) {
                                // Compute previous year period
                                Calendar calendar = Calendar.getInstance();
                                // Same previous-period bounds as the sensor path: one year before
                                // start up to start minus 1 ms.
                                calendar.setTimeInMillis(start);
                                calendar.add(Calendar.YEAR, -1);

                                final long previousYearStart = calendar.getTimeInMillis();
                                final long previousYearEnd = start - 1;

                                // Load previous year data
                                mDataApi.getByStream(ITData.Type.SNAPSHOT, streamIds, ITData.Granularity.DAY, previousYearStart, previousYearEnd, 1, new ITApiCallback<List<ITDataResult>>() {
                                    @Override
                                    public void onSuccess(List<ITDataResult> result) {
                                        // Same staleness and checkbox checks as the sensor path,
                                        // so a late reply after a selection change draws nothing.
                                        if (mSourcesSpinner.getSelectedItem() == SourceType.HUMAN && energy.equals(mSelectedEnergy) && granularity.equals(mGranularity)) {
                                            if (mCompareWithPreviousYearButton.isChecked()) {
                                                if (result == null) {
                                                    BarData data = new BarData(xVals, dataSet);
                                                    data.setDrawValues(false);

                                                    // Just display current year data
                                                    mBarChart.getLegend().resetCustom();
                                                    mBarChart.setData(data);
                                                    mBarChart.invalidate();
                                                } else {
                                                    List<IBarDataSet> dataSets = new ArrayList<>();

                                                    // Group data time series by activity
                                                    List<ITDataResult> groupedResult = DataHelper.getHumanDataGroupedByActivity(result);
                                                    // Previous-year snapshots get the same grouping and
                                                    // delta conversion over their own window. An empty
                                                    // grouping adds no previous set, so only the current
                                                    // set is drawn.
                                                    if (!groupedResult.isEmpty()) {
                                                        // Compute deltas based on snapshots, granularity and boundaries
                                                        for (ITDataResult dataResult : groupedResult) {
                                                            dataResult.data = ITPData.getDeltaFromSnapshot(dataResult.data, previousYearStart, previousYearEnd, granularity);
                                                        }

                                                        BarDataSet previousYearDataSet = getConsDataSet(previousYearStart, previousYearEnd, groupedResult, mGranularity, true);
                                                        dataSets.add(previousYearDataSet);
                                                    }

                                                    // Current year data sets
                                                    dataSets.add(dataSet);

                                                    // The previous-year set, when present, comes first
                                                    // and the current year's set second.
                                                    BarData data = new BarData(xVals, dataSets);
                                                    data.setDrawValues(false);

                                                    // Update chart
                                                    mBarChart.setData(data);
                                                    // Legend filtering as in loadSensorData: reset,
                                                    // compute from the data, drop the empty dimmed
                                                    // labels, set the custom legend and compute again.
                                                    mBarChart.getLegend().resetCustom();
                                                    mBarChart.getLegendRenderer().computeLegend(data);

                                                    // Filter label and colors
                                                    int[] colors = mBarChart.getLegend().getColors();
                                                    String[] labels = mBarChart.getLegend().getLabels();

                                                    List<Integer> legendColors = new ArrayList<>();
                                                    List<String> legendLabels = new ArrayList<>();

                                                    for (int j = 0; j < labels.length; j++) {
                                                        if (!TextUtils.isEmpty(labels[j])) {
                                                            legendColors.add(colors[j]);
                                                            legendLabels.add(labels[j]);
                                                        }
                                                    }

                                                    mBarChart.getLegend().setCustom(legendColors, legendLabels);
                                                    mBarChart.getLegendRenderer().computeLegend(data);

                                                    // Invalidate chart
                                                    mBarChart.invalidate();
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int httpCode, String message) {
                                        String errorMessage = ITApiError.getHumanReadableMessage(EnergyActivity.this, httpCode, message);
                                        Snackbar.make(mBarChart, errorMessage, Snackbar.LENGTH_LONG).show();

                                        // If the previous-year request fails, the current year is
                                        // drawn alone after the error message.
                                        BarData data = new BarData(xVals, dataSet);
                                        data.setDrawValues(false);

                                        // Just display current year data
                                        mBarChart.getLegend().resetCustom();
                                        mBarChart.setData(data);
                                        mBarChart.invalidate();
                                    }
                                });
                            } else {
                                // Without comparison, only the current set is drawn, with the
                                // values on the bars turned off.
                                BarData data = new BarData(xVals, dataSet);
                                data.setDrawValues(false);

                                mBarChart.getLegend().resetCustom();
                                mBarChart.setData(data);
                                mBarChart.invalidate();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, String message) {
                String errorMessage = ITApiError.getHumanReadableMessage(EnergyActivity.this, httpCode, message);
                // If the main request fails, the error is shown and the bar chart is left empty;
                // the index list loadData cleared stays as it is.
                Snackbar.make(mBarChart, errorMessage, Snackbar.LENGTH_LONG).show();

                mBarChart.setNoDataText(getString(R.string.energy_no_data));
                mBarChart.clear();
            }
        });
    }

    /**
     * Chooses the chart for an energy: the line chart for TEMP averages and the bar chart for
     * everything else. The other chart is made INVISIBLE, so it keeps its place in the layout.
     */
    private BarLineChartBase getBarLineChart(ITEnergy energy) {
        BarLineChartBase chart;
        if (energy == ITEnergy.TEMP) {
            mBarChart.setVisibility(View.INVISIBLE);
            mLineChart.setVisibility(View.VISIBLE);

            chart = mLineChart;
        } else {
            mBarChart.setVisibility(View.VISIBLE);
            mLineChart.setVisibility(View.INVISIBLE);

            chart = mBarChart;
        }
        return chart;
    }

    /**
     * Keeps only the data sets the chart type can draw, builds matching chart data with value
     * labels off, sets it and returns it for legend computation. Returns null for a chart that is
     * neither bar nor line. Example: two BarDataSets and one LineDataSet passed with a bar chart
     * give bar data with the two bar sets.
     */
    private ChartData setChartData(Chart chart, List<String> xVals, List<DataSet> dataSets) {
        BarLineScatterCandleBubbleData chartData = null;
        if (chart instanceof BarChart) {
            List<IBarDataSet> barDataSets = new ArrayList<>();
            for (DataSet dataSet : dataSets) {
                if (dataSet instanceof IBarDataSet) {
                    barDataSets.add((IBarDataSet) dataSet);
                }
            }

            BarData data = new BarData(xVals, barDataSets);
            data.setDrawValues(false);
            chartData = data;

            mBarChart.setData(data);
        } else if (chart instanceof LineChart) {
            List<ILineDataSet> lineDataSets = new ArrayList<>();
            for (DataSet dataSet : dataSets) {
                if (dataSet instanceof ILineDataSet) {
                    lineDataSets.add((ILineDataSet) dataSet);
                }
            }

            LineData data = new LineData(xVals, lineDataSets);
            data.setDrawValues(false);
            chartData = data;

            mLineChart.setData(data);
        }

        return chartData;
    }

    /**
     * Navigate to previous values for a chart
     */
    private void navigatePrevious() {
        // One step back is a calendar month for DAY and a year for MONTH; loadData then rebuilds
        // the window around the new mTime. Example: a MONTH window ending in March moves to one
        // ending in March a year earlier.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mTime);

        switch (mGranularity) {
            case DAY:
                calendar.add(Calendar.MONTH, -1);
                break;
            case MONTH:
                calendar.add(Calendar.YEAR, -1);
                break;
        }

        mTime = calendar.getTimeInMillis();

        loadData();
    }

    /**
     * Navigate to following values for a chart
     */
    private void navigateNext() {
        // The same steps forward. No upper limit applies, so the window can move into future
        // periods.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mTime);

        switch (mGranularity) {
            case DAY:
                calendar.add(Calendar.MONTH, 1);
                break;
            case MONTH:
                calendar.add(Calendar.YEAR, 1);
                break;
        }

        mTime = calendar.getTimeInMillis();

        loadData();
    }

    /**
     * Create a list of X values for a period
     *
     * @param start       the start milliseconds
     * @param end         the end milliseconds
     * @param granularity the granularity
     * @return the X values
     */
    private List<String> getXVals(long start, long end, ITPData.Granularity granularity) {
        // Steps from start by one day or one month until past end, adding one short label per
        // slot. Example: a 12-month window from April gives Apr through Mar, and the loop stops
        // when it reaches April 1 after the end. The count matches the positions the data set
        // builders produce, because they loop the same way.
        List<String> xVals = new ArrayList<>();

        // Compute start and end calendar boundaries
        Calendar calendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(end);
        calendar.setTimeInMillis(start);

        while (!calendar.after(endCalendar)) {
            xVals.add(getDateShortLabel(calendar.getTime(), granularity));

            calendar.add(granularity == ITPData.Granularity.DAY ? Calendar.DATE : Calendar.MONTH, 1);
        }

        return xVals;
    }

    /**
     * Create a bar data set with consumptions
     *
     * @param start       the start milliseconds
     * @param end         the end milliseconds
     * @param result      the data time series for each stream
     * @param granularity the granularity
     * @param dim         true to dim the data set
     * @return a bar data set of consumptions
     */
    private BarDataSet getConsDataSet(long start, long end, List<ITDataResult> result, ITPData.Granularity granularity, boolean dim) {
        // Sums values into buckets keyed by getDateLabel, keeping the general-activity series as
        // period totals apart from the per-activity sums. It then emits one BarEntry per slot from
        // start to end. A stacked entry holds one value per activity plus a trailing remainder,
        // total minus the activity sum clamped at 0; with at most one activity key, the entry is a
        // single value.
        Calendar calendar = Calendar.getInstance();

        // Labels and colors come from mSelectedEnergy, not from the results, so the field must
        // already hold the energy being drawn.
        String energyLabel = ITPEnergy.getLabel(this, mSelectedEnergy).toString();
        String generalActivity = EnergyHelper.getGeneralEnergyActivityKey(mSelectedEnergy);
        String unit = "";

        // With an empty result, the unit stays an empty string.
        if (!result.isEmpty()) {
            String token = ITPStream.getUnit(result.get(0).stream);
            unit = ITPTags.getShortLabel(this, token);
        }

        Map<String, Map<String, Double>> activityConsumptions = new HashMap<>();
        Map<String, Double> totalConsumptions = new HashMap<>();

        List<String> activities = new ArrayList<>();
        List<String> labels = new ArrayList<>();

        Set<String> activitiesSet = new HashSet<>();
        for (ITDataResult dataResult : result) {
            activitiesSet.add(ITPStream.getActivity(dataResult.stream));
        }

        // True when all results share one activity key or there are none; each bar is then a plain
        // value, not a stack.
        boolean singleStack = activitiesSet.size() <= 1;

        // Compute deltas per period and activity
        for (ITDataResult dataResult : result) {
            // Each non-general activity adds one segment slot in activities order, labelled by its
            // ITActivity or by the raw key when the activity is unknown; its streams add up there.
            String activity = ITPStream.getActivity(dataResult.stream);
            ITActivity itActivity = getActivity(activity);

            if (!TextUtils.equals(activity, generalActivity) && !activities.contains(activity)) {
                activities.add(activity);
                labels.add(itActivity != null ? itActivity.label : activity);
            }

            for (ITData data : dataResult.data) {
                calendar.setTimeInMillis(data.timestamp);
                // Both maps use the full period label as key. For DAY that label holds weekday,
                // day, month and year, so values from several streams on the same day add up.
                // Example: two general series with 4 and 6 on one day give a total of 10.
                String period = getDateLabel(calendar.getTime(), granularity);

                if (TextUtils.equals(activity, generalActivity)) {
                    Double consumption = totalConsumptions.get(period);
                    if (consumption != null) {
                        totalConsumptions.put(period, consumption + data.value);
                    } else {
                        totalConsumptions.put(period, data.value);
                    }
                } else {
                    Map<String, Double> consumptions = activityConsumptions.get(period);
                    if (consumptions == null) {
                        consumptions = new HashMap<>();
                        activityConsumptions.put(period, consumptions);
                    }

                    Double consumption = consumptions.get(activity);
                    if (consumption != null) {
                        consumptions.put(activity, consumption + data.value);
                    } else {
                        consumptions.put(activity, data.value);
                    }
                }
            }
        }

        List<BarEntry> yVals = new ArrayList<>();
        boolean hasRemainder = false;

        // Compute start and end calendar boundaries
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(end);
        calendar.setTimeInMillis(start);

        int position = 0;
        while (!calendar.after(endCalendar)) {
            // One slot per activity plus one for the remainder. Example: activities A and B at 3
            // and 2 with a total of 8 give [3, 2, 3]; a total of 4 gives [3, 2, 0] by the clamp;
            // no total gives [3, 2, 0].
            float[] periodValues = new float[activities.size() + 1];
            List<String> periodLabels = new ArrayList<>();
            double consumptions = 0;

            String period = getDateLabel(calendar.getTime(), granularity);
            Map<String, Double> activityConsumption = activityConsumptions.get(period);
            int index = 0;

            // An activity missing from a period counts as 0, and each activity adds a marker line
            // with its label, value and unit.
            if (activityConsumption != null) {
                for (String activity : activities) {
                    Double consumption = activityConsumption.get(activity);

                    if (consumption == null) {
                        consumption = 0d;
                    }

                    periodValues[index] = consumption.floatValue();
                    periodLabels.add(getString(R.string.data_value, labels.get(index), consumption, unit));

                    consumptions += consumption;

                    index++;
                }
            }

            // The remainder takes the last slot, also in a period without activity values
            index = activities.size();
            Double totalConsumption = totalConsumptions.get(period);

            if (totalConsumption == null) {
                periodValues[index] = 0f;
            } else {
                periodValues[index] = (float) Math.max(0, totalConsumption - consumptions);
            }

            // The last marker line names the energy for a single stack and the remainder
            // otherwise.
            if (singleStack) {
                periodLabels.add(getString(R.string.data_value, energyLabel, periodValues[index], unit));
            } else {
                periodLabels.add(getString(R.string.data_value, getString(R.string.energy_activity_remainder), periodValues[index], unit));
            }

            // Records whether any slot had a positive remainder; if none did, the remainder slot
            // is trimmed from every entry after the loop.
            hasRemainder |= periodValues[index] > 0;

            BarEntry entry;
            if (singleStack) {
                // A single stack uses the first value: the total when only the general series
                // exists, or the one activity's value otherwise.
                entry = new BarEntry(periodValues[0], position);
            } else {
                entry = new BarEntry(periodValues, position);
            }

            // Marker data carries the upper-cased period label and the lines CustomChartMarkerView
            // shows on tap.
            CustomChartMarkerView.Data markerData = new CustomChartMarkerView
                    .Data();
            markerData.label = getDateLabel(calendar.getTime(), granularity).toUpperCase();
            markerData.values = periodLabels;
            entry.setData(markerData);

            yVals.add(entry);

            // Same step as getXVals, so each position matches its x label index.
            calendar.add(granularity == ITPData.Granularity.DAY ? Calendar.DATE : Calendar.MONTH, 1);
            position++;
        }

        // The labels must end up as many as each entry's values. Single stacks add the energy
        // label, a shown remainder adds the remainder label, and otherwise the trailing zero slot
        // is cut from every entry. Example: two activities with no remainder anywhere go from 3
        // values to 2.
        if (singleStack) {
            labels.add(energyLabel);
        } else if (hasRemainder) {
            labels.add(getString(R.string.energy_activity_remainder));
        } else {
            // There is always one non-used value added at the end, so if there's no remainder value
            // to display, then remove last value in array
            for (BarEntry barEntry : yVals) {
                float[] values = barEntry.getVals();
                float[] newValues = new float[values.length - 1];
                System.arraycopy(values, 0, newValues, 0, newValues.length);
                barEntry.setVals(newValues);
            }
        }

        String[] labelsArray = new String[labels.size()];
        // Dimmed sets get empty labels of the same count, which the legend filtering in the load
        // methods then drops.
        if (dim) {
            labelsArray = new String[labels.size()];
        } else {
            labelsArray = labels.toArray(labelsArray);
        }
        if (dim) {
            for (int i = 0; i < labelsArray.length; i++) {
                labelsArray[i] = "";
            }
        }

        // Color shades for each value
        int[] colorShades = EnergyHelper.getColorShades(this, mSelectedEnergy, labelsArray.length);
        // Takes one shade per label, copied into an array of exactly that length.
        int[] colors = new int[labelsArray.length];
        System.arraycopy(colorShades, 0, colors, 0, colors.length);

        BarDataSet stacks = new BarDataSet(yVals, null);
        // resetColors removes the library's default color before the shades are applied. Alpha 102
        // out of 255, about 40 percent, dims previous-year bars; 255 is opaque.
        stacks.resetColors();

        if (singleStack) {
            stacks.setColor(colors[0], dim ? 102 : 255);
            stacks.setLabel(labelsArray[0]);
        } else {
            stacks.setColors(colors, dim ? 102 : 255);
            stacks.setStackLabels(labelsArray);
        }

        return stacks;
    }

    /**
     * Create line data sets with average values per period
     *
     * @param start       the start milliseconds
     * @param end         the end milliseconds
     * @param result      the data time series for each stream
     * @param granularity the granularity
     * @param dim         true to dim the data set
     * @return a line data set of average values per period
     */
    private List<LineDataSet> getAvgDataSets(long start, long end, List<ITDataResult> result, ITPData.Granularity granularity, boolean dim) {
        // Builds one line per result. Values are averaged per period label, and a slot without
        // data gets no entry, leaving a gap while position still advances so later points stay on
        // their x labels.
        List<LineDataSet> lineDataSets = new ArrayList<>();

        // Color shades for each set
        int[] colors = EnergyHelper.getColorShades(this, mSelectedEnergy, result.size());

        Calendar calendar = Calendar.getInstance();

        // Compute data series for each stream
        for (ITDataResult dataResult : result) {
            String activity = ITPStream.getActivity(dataResult.stream);
            ITActivity itActivity = getActivity(activity);
            // The label is the activity's label or raw key, followed by the room label when the
            // stream has a room.
            String label = itActivity != null ? itActivity.label : activity;
            String room = ITPStream.getRoom(dataResult.stream);
            if (!TextUtils.isEmpty(room)) {
                label += " " + getString(R.string.energy_label_tags, ITPTags.getLabel(this, room));
            }

            String token = ITPStream.getUnit(dataResult.stream);
            String unit = ITPTags.getShortLabel(this, token);

            Map<String, Pair<Integer, Double>> data = new HashMap<>();

            for (ITData value : dataResult.data) {
                calendar.setTimeInMillis(value.timestamp);
                String period = getDateLabel(calendar.getTime(), granularity);

                // Each period keeps a (count, sum) pair. Example: readings of 19, 20 and 21 on the
                // same day give (3, 60) and an average of 20.
                Pair<Integer, Double> pair = data.get(period);
                if (pair == null) {
                    pair = Pair.create(1, value.value);
                } else {
                    pair = Pair.create(pair.first + 1, pair.second + value.value);
                }

                data.put(period, pair);
            }

            List<Entry> yVals = new ArrayList<>();

            // Compute start and end calendar boundaries
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(end);
            calendar.setTimeInMillis(start);

            int position = 0;
            while (!calendar.after(endCalendar)) {
                String period = getDateLabel(calendar.getTime(), granularity);

                Pair<Integer, Double> pair = data.get(period);
                if (pair != null) {
                    float average = (float) (pair.second / pair.first);

                    Entry entry = new Entry(average, position);

                    CustomChartMarkerView.Data markerData = new CustomChartMarkerView
                            .Data();
                    markerData.label = getDateLabel(calendar.getTime(), granularity).toUpperCase();
                    markerData.values = Collections.singletonList(getString(R.string.data_value, label, average, unit));
                    entry.setData(markerData);

                    yVals.add(entry);
                }

                calendar.add(granularity == ITPData.Granularity.DAY ? Calendar.DATE : Calendar.MONTH, 1);
                position++;
            }

            // Colors cycle through the shades by set index; with shades for result.size() sets,
            // each set gets its own color.
            int color = colors[lineDataSets.size() % colors.length];

            // Dimmed lines get an empty label, so the legend filtering removes them, and they are
            // drawn at 40 percent alpha.
            LineDataSet lineDataSet = new LineDataSet(yVals, dim ? "" : label);
            lineDataSet.setColor(color, dim ? 102 : 255);
            lineDataSet.setCircleColor(color);
            lineDataSet.setCircleRadius(8);
            lineDataSet.setDrawHighlightIndicators(false);
            lineDataSet.setLineWidth(4);

            lineDataSets.add(lineDataSet);
        }

        return lineDataSets;
    }

    /**
     * Bucket key and marker title: full date for DAY, month and year for MONTH, and empty for any
     * other granularity. The year in the key keeps the same month of different years apart.
     */
    private String getDateLabel(Date date, ITPData.Granularity granularity) {
        String label = "";
        switch (granularity) {
            case DAY:
                label = DATE_FORMAT.format(date);
                break;
            case MONTH:
                label = MONTH_YEAR_FORMAT.format(date);
                break;
        }
        return label;
    }

    /**
     * Short x-axis label: day of month for DAY, abbreviated month name for MONTH, empty otherwise.
     */
    private String getDateShortLabel(Date date, ITPData.Granularity granularity) {
        String label = "";
        switch (granularity) {
            case DAY:
                label = DAY_FORMAT.format(date);
                break;
            case MONTH:
                label = MONTH_FORMAT.format(date);
                break;
        }
        return label;
    }

    /**
     * Linear search of the loaded activities by id. Returns null when the key is unknown or the
     * activities have not loaded, and callers then fall back to the raw key.
     */
    private ITActivity getActivity(String activityKey) {
        for (ITActivity activity : mAllActivities) {
            if (TextUtils.equals(activity.id, activityKey)) {
                return activity;
            }
        }
        return null;
    }
}
