package eu.dalbetix.app.portal.ui.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.EnergyHelper;
import eu.dalbetix.app.portal.model.SourceType;
import eu.dalbetix.app.portal.ui.widget.CustomChartMarkerView;
import eu.dalbetix.app.portal.util.di.Injector;
import eu.dalbetix.sdk.api.ITActivityApi;
import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITApiError;
import eu.dalbetix.sdk.api.ITDataApi;
import eu.dalbetix.sdk.internal.model.ITPData;
import eu.dalbetix.sdk.internal.model.ITPEnergy;
import eu.dalbetix.sdk.internal.model.ITPStream;
import eu.dalbetix.sdk.internal.model.ITPTags;
import eu.dalbetix.sdk.model.ITActivity;
import eu.dalbetix.sdk.model.ITActivityList;
import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITDataResult;
import eu.dalbetix.sdk.model.ITEnergy;
import eu.dalbetix.sdk.model.ITStream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

public class EnergyUsageDistributionActivity extends AppCompatActivity {

    public static final String EXTRA_ENERGY = "EXTRA_ENERGY";
    public static final String EXTRA_PERIOD_END = "EXTRA_PERIOD_END";
    public static final String EXTRA_PERIOD_START = "EXTRA_PERIOD_START";
    public static final String EXTRA_SOURCE = "EXTRA_SOURCE";
    public static final String EXTRA_STREAMS = "EXTRA_STREAMS";

    @Inject
    ITActivityApi mActivityApi;
    private ArrayList<ITActivity> mActivities = new ArrayList<>();
    @Inject
    ITDataApi mDataApi;
    private ITEnergy mEnergy;
    private PieChart mChart;
    private long mPeriodEnd;
    private long mPeriodStart;
    private SourceType mSourceType;
    private ArrayList<ITStream> mStreams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inject fields
        Injector.inject(this);

        // Load Intent extras
        mEnergy = ITEnergy.values()[getIntent().getIntExtra(EXTRA_ENERGY, ITEnergy.UNKNOWN.ordinal())];
        mPeriodStart = getIntent().getLongExtra(EXTRA_PERIOD_START, 0L);
        // A missing start means the epoch, and a missing end means the current time, so the
        // default period runs up to now.
        mPeriodEnd = getIntent().getLongExtra(EXTRA_PERIOD_END, System.currentTimeMillis());
        mSourceType = SourceType.values()[getIntent().getIntExtra(EXTRA_SOURCE, SourceType.SENSOR.ordinal())];
        mStreams = getIntent().getParcelableArrayListExtra(EXTRA_STREAMS);

        // Set content view
        setContentView(R.layout.activity_energy_usage_distribution);

        // Set up toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(ITPEnergy.getLabel(this, mEnergy));
        }

        // Set up text view
        TextView titleTextView = (TextView) findViewById(R.id.text_title);
        if (titleTextView != null) {
            titleTextView.setText(getPeriodString().toUpperCase(Locale.getDefault()));
        }

        // Set up chart
        mChart = (PieChart) findViewById(R.id.chart);
        if (mChart != null) {
            mChart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            mChart.getLegend().setTextSize(14);
            mChart.getLegend().setWordWrapEnabled(true);
            mChart.getPaint(Chart.PAINT_INFO).setColor(ContextCompat.getColor(this, android.R.color.secondary_text_dark));
            mChart.setDescription(null);
            mChart.setDrawSliceText(false);
            mChart.setHoleRadius(30f);
            // While the activities and data load, the empty chart shows a loading text. Every
            // failure or empty path later replaces it with the no-data text.
            mChart.setNoDataText(getString(R.string.loading));
            mChart.setRotationEnabled(false);
            mChart.setTransparentCircleRadius(0);
            // Slices show percentages rather than raw values, and the formatter below appends the
            // sign.
            mChart.setUsePercentValues(true);
        }

        // Load the activities, then the data
        loadActivities();
    }

    /**
     * Return a nicely formatted period string from the specified start and end times.
     */
    private String getPeriodString() {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.setTimeInMillis(mPeriodStart);
        end.setTimeInMillis(mPeriodEnd);
        // The wording depends on how far apart the bounds are. Different years give a full date
        // range. Different months in the same year give just the year. Different days in the same
        // month give "month year". The same day gives a single date with its year.
        if (start.get(Calendar.YEAR) != end.get(Calendar.YEAR)) {
            return DateUtils.formatDateRange(this, mPeriodStart, mPeriodEnd, 0);
        } else if (start.get(Calendar.MONTH) != end.get(Calendar.MONTH)) {
            return String.valueOf(start.get(Calendar.YEAR));
        } else if (start.get(Calendar.DAY_OF_MONTH) != end.get(Calendar.DAY_OF_MONTH)) {
            String month = start.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            return month + " " + String.valueOf(start.get(Calendar.YEAR));
        }
        return DateUtils.formatDateTime(this, mPeriodStart, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * From all the streams specified, only consider those relevant for the energy chart based on
     * the type of energy and the source type specified.
     *
     * @param energy     the type of energy to chart
     * @param sourceType the source type to chart
     * @return a list of all the streams to use for the chart
     */
    private List<ITStream> filterStreams(ITEnergy energy, SourceType sourceType) {
        List<ITStream> streams = new ArrayList<>();

        if (mStreams != null) {
            for (ITStream stream : mStreams) {
                if (!EnergyHelper.useStreamInEnergyChart(stream, energy)) {
                    // Ignore
                    continue;
                }

                SourceType streamSourceType = SourceType.fromStream(stream);
                // A stream must pass the energy check and also come from the requested source
                // type. If no streams were passed in, the list is empty.
                if (streamSourceType == sourceType) {
                    streams.add(stream);
                }
            }
        }

        return streams;
    }

    /**
     * Load the user activities from the API.
     */
    private void loadActivities() {
        mActivityApi.get(new ITApiCallback<ITActivityList>() {

            @Override
            public void onSuccess(ITActivityList result) {
                // Store the activities and load the data
                mActivities.clear();
                mActivities.addAll(result.activities);
                loadData();
            }

            @Override
            public void onFailure(int httpCode, String message) {
                // Load the data regardless of the activities
                loadData();
            }

        });
    }

    /**
     * Load the data for this pie chart.
     */
    private void loadData() {
        List<ITStream> streams = filterStreams(mEnergy, mSourceType);

        // Human-entered streams are fetched as snapshots and turned into deltas further down.
        // Sensor streams are fetched directly as deltas.
        final ITData.Type dataType = mSourceType == SourceType.HUMAN ? ITData.Type.SNAPSHOT : ITData.Type.DELTA;
        List<String> streamIds = new ArrayList<>();
        for (ITStream stream : streams) {
            int streamFrequency = ITPStream.getFrequency(stream);
            ITData.Type streamDataType = ITPStream.getDataType(stream);
            // Only daily (1440) or unspecified (0) frequency streams whose data type is unknown or
            // the one asked for are requested, because the query below always asks for day
            // granularity and that data type. Any other stream is silently dropped.
            if ((streamFrequency == 0 || streamFrequency == 1440) && (streamDataType == ITData.Type.UNKNOWN || streamDataType == dataType)) {
                streamIds.add(stream.id);
            }
        }
        if (!streamIds.isEmpty()) {
            mDataApi.getByStream(dataType, streamIds.toArray(new String[streamIds.size()]), ITData.Granularity.DAY, mPeriodStart, mPeriodEnd, 1, new ITApiCallback<List<ITDataResult>>() {

                @Override
                public void onSuccess(List<ITDataResult> result) {
                    if (result.isEmpty()) {
                        mChart.setNoDataText(getString(R.string.energy_no_data));
                        mChart.invalidate();
                    } else {
                        // Handle snapshot data first
                        if (dataType == ITData.Type.SNAPSHOT) {
                            // Convert the snapshot data to delta data
                            for (ITDataResult dataResult : result) {
                                // Snapshots are cumulative readings, so each result is replaced by
                                // per-day deltas over the same period. Only then can its values be
                                // summed like sensor data.
                                dataResult.data = ITPData.getDeltaFromSnapshot(dataResult.data, mPeriodStart, mPeriodEnd, ITPData.Granularity.DAY);
                            }
                        }

                        // Update the chart data
                        updateChartData(result);
                    }
                }

                @Override
                public void onFailure(int httpCode, String message) {
                    // Display a snackbar with the error info
                    String readableMessage = ITApiError.getHumanReadableMessage(EnergyUsageDistributionActivity.this, httpCode, message);
                    // On failure the chart shows the no-data text together with a long snackbar
                    // explaining the error.
                    Snackbar.make(mChart, readableMessage, Snackbar.LENGTH_LONG).show();
                    mChart.setNoDataText(getString(R.string.energy_no_data));
                    mChart.invalidate();
                }

            });
        } else {
            // When no stream qualifies, no request is made and the chart shows the no-data text
            // straight away.
            mChart.setNoDataText(getString(R.string.energy_no_data));
            mChart.invalidate();
        }
    }

    /**
     * Update the pie chart data with the specified data and invalidate the chart.
     *
     * @param data the data to chart
     */
    private void updateChartData(List<ITDataResult> data) {
        String mainActivityKey = EnergyHelper.getGeneralEnergyActivityKey(mEnergy);
        String unit = "";
        double mainStreamDataValue = 0;
        double totalActivityDataValue = 0;
        int entryIndex = 0;

        // Kept in insertion order, so that each entry's index is its position among the labels
        Map<String, Entry> entryMap = new LinkedHashMap<>();
        for (ITDataResult dataResult : data) {
            // Add all the data values to get the total
            double dataValue = 0;
            for (ITData itData : dataResult.data) {
                // NaN readings are skipped, so a missing day counts as zero instead of turning the
                // whole sum into NaN.
                if (!Double.isNaN(itData.value)) {
                    dataValue = dataValue + itData.value;
                }
            }

            String activity = ITPStream.getActivity(dataResult.stream);

            // The stream whose activity matches the general energy key is the whole-household
            // total. It is kept as the comparison value and never becomes a slice itself.
            if (TextUtils.equals(activity, mainActivityKey)) {
                // General energy stream, use as comparison
                mainStreamDataValue = dataValue;
            } else if (dataValue > 0) {
                // Create an entry
                ITActivity itActivity = getActivity(activity);
                String room = ITPTags.getLabel(this, ITPStream.getRoom(dataResult.stream));
                String label = itActivity != null ? itActivity.label : activity;
                if (!TextUtils.isEmpty(room)) {
                    label = label + " " + getString(R.string.energy_label_tags, room);
                }
                // The unit comes from the first activity stream that yields a non-empty label. The
                // remainder slice reuses it and shows an empty unit if none was found.
                if (TextUtils.isEmpty(unit)) {
                    // Only fetch the unit once
                    unit = ITPTags.getShortLabel(this, ITPStream.getUnit(dataResult.stream));
                }

                // Update total activity data value
                totalActivityDataValue = totalActivityDataValue + dataValue;

                // Entries are keyed by label, so two streams with the same activity and room label
                // make one entry with their values added, at the first one's index.
                Entry previous = entryMap.get(label);
                if (previous != null) {
                    dataValue = dataValue + previous.getVal();
                }

                // Add the entry
                Entry entry = new Entry((float) dataValue, previous != null ? previous.getXIndex() : entryIndex);
                entry.setData(new CustomChartMarkerView.Data(label, getString(R.string.data_value_short, dataValue, unit)));
                entryMap.put(label, entry);
                if (previous == null) {
                    entryIndex++;
                }
            }
        }

        // Add a "remainder" entry if the main stream has more data than all the activity streams.
        if (mainStreamDataValue > totalActivityDataValue) {
            // Calculate the remainder
            float remainder = (float) (mainStreamDataValue - totalActivityDataValue);

            // Add another entry for the remainder
            String label = entryMap.isEmpty() ? ITPEnergy.getLabel(this, mEnergy).toString() : getString(R.string.energy_activity_remainder);
            Entry entry = new Entry(remainder, entryIndex);
            entry.setData(new CustomChartMarkerView.Data(label, getString(R.string.data_value_short, remainder, unit)));
            entryMap.put(label, entry);
        }

        if (!entryMap.isEmpty()) {
            // Create a data set
            PieDataSet dataSet = new PieDataSet(new ArrayList<>(entryMap.values()), "");
            // One colour shade is generated per entry, so the number of colours always matches the
            // number of slices.
            dataSet.setColors(EnergyHelper.getColorShades(this, mEnergy, entryMap.size()));

            // The x labels and the entries both come from the same map. They therefore share its
            // iteration order, and each label lines up with its entry.
            PieData pieData = new PieData(new ArrayList<>(entryMap.keySet()), dataSet);
            pieData.setValueTextColor(ContextCompat.getColor(this, android.R.color.secondary_text_light));
            pieData.setValueTextSize(20);
            mChart.setData(pieData);
            pieData.setValueFormatter(new DefaultValueFormatter(1) {

                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    // Percent mode is on for the chart, so the formatted value is a share of the
                    // pie with one decimal, for example "25.0 %".
                    return super.getFormattedValue(value, entry, dataSetIndex, viewPortHandler) + " %";
                }

            });
        } else {
            mChart.setNoDataText(getString(R.string.energy_no_data));
        }
        mChart.invalidate();
    }

    /**
     * Get the activity that matches the specified activity key from the stored list of available
     * activities. If the activity cannot be found in the list, null will be returned.
     *
     * @param activityKey the activity key to look for
     * @return the corresponding activity
     */
    private ITActivity getActivity(String activityKey) {
        // This is a linear search by id. It returns null when the key is not in the list, and
        // callers then fall back to the raw key.
        for (ITActivity activity : mActivities) {
            if (TextUtils.equals(activity.id, activityKey)) {
                return activity;
            }
        }

        return null;
    }

}
