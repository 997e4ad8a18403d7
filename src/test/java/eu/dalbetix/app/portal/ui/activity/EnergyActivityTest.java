/*
 * Tests the energy screen opened from the tablet dashboard's energy card, using the EnergyTestCase
 * helpers over the stub server's sensor streams. Expected bar values are recomputed with sum
 * between month starts, where monthStart(0) begins the last bar's month and monthStart(1) ends it.
 * They are then compared with the chart entries once waitForEntries sees the expected count.
 * openFromDashboard sets mEnergy and mChart and must run before they are read; one test builds
 * mEnergy itself because its dashboard card never loads a chart. Taps on the readings list are
 * checked through the intents they start or the snackbar they show, polled with waitUntil.
 */
package eu.dalbetix.app.portal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.ui.EnergyTestCase;
import eu.dalbetix.sdk.internal.ui.activity.ITPMeterReadingActivity;
import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITEnergy;
import eu.dalbetix.stub.server.StubState;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

// A tablet, whose dashboard title opens the screen, tall enough to lay out the readings' list
@Config(qualifiers = "sw600dp-h1000dp")
public class EnergyActivityTest extends EnergyTestCase {

    /**
     * Set by openFromDashboard, or directly in the no-energy test, and read by the tests that
     * follow.
     */
    private EnergyActivity mEnergy;
    private BarChart mChart;

    private void openFromDashboard() {
        openEnergyCard("alice");
        // Waiting for the three dashboard bars ensures the card has loaded before its title is
        // tapped. The tap's intent then builds the energy screen.
        waitForEntries(this.<BarChart>find(R.id.dashboard_energy_bar_chart), 3);
        find(R.id.dashboard_energy_button_title).performClick();
        mEnergy = Robolectric.buildActivity(EnergyActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
        mChart = (BarChart) mEnergy.findViewById(R.id.bar_chart);
    }

    /**
     * Checks twelve monthly bars ending at the month offset lastMonth. Index 0 of sum's result is
     * the total. With lastMonth 0, bar 0 covers monthStart(-11) to monthStart(-10) and bar 11
     * covers monthStart(0) to monthStart(1). With -12, bar 11 covers monthStart(-12) to
     * monthStart(-11).
     */
    private void assertYear(List<?> bars, int lastMonth) {
        for (int i = 0; i < 12; i++) {
            double expected = sum("calorimetry-sensor", monthStart(lastMonth + i - 11), monthStart(lastMonth + i - 10))[0];
            assertEquals(expected, ((Entry) bars.get(i)).getVal(), 0.01);
        }
    }

    // J22: heating by month over the last 12 months from the server's sensor data; previous and
    // next move by a year; the comparison adds the previous year, dimmed and out of the legend;
    // Day shows the last 30 days' data; temperature compares its monthly averages
    @Test
    public void monthsMoveCompareAndDays() {
        openFromDashboard();
        assertYear(waitForEntries(mChart, 12), 0);
        mEnergy.findViewById(R.id.button_previous).performClick();
        // Previous shifts the window back a whole year, so every bar moves by twelve month
        // offsets, not one.
        assertYear(waitForEntries(mChart, 12), -12);
        mEnergy.findViewById(R.id.button_next).performClick();
        waitForEntries(mChart, 12);

        ((CheckBox) mEnergy.findViewById(R.id.checkbox_previous_year)).setChecked(true);
        waitForEntries(mChart, 12);
        // With the comparison on, data set 0 holds the previous year and set 1 the current one.
        // Only the current set's label reaches the legend.
        List<DataSet<?>> sets = mChart.getData().getDataSets();
        assertYear(sets.get(0).getEntries(), -12);
        assertYear(sets.get(1).getEntries(), 0);
        assertEquals(Arrays.asList("Heating"), Arrays.asList(mChart.getLegend().getLabels()));

        mEnergy.findViewById(R.id.button_day).performClick();
        // Day mode shows one entry per data point of the stream. Its 30 bars equal the stream's
        // last 30 values, in order, with no summing.
        List<Entry> days = waitForEntries(mChart, 30);
        List<ITData> data = state().stream("calorimetry-sensor").data;
        for (int i = 0; i < 30; i++) {
            assertEquals(data.get(data.size() - 30 + i).value, days.get(i).getVal(), 0.01);
        }

        mEnergy.findViewById(R.id.button_month).performClick();
        selectEnergy(mEnergy.findViewById(R.id.energy_selector), ITEnergy.TEMP);
        final LineChart lines = (LineChart) mEnergy.findViewById(R.id.line_chart);
        // The previous-year box is still checked, so the temperature chart is expected to show two
        // line sets, not one.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lines.getData() != null && lines.getData().getDataSets().size() == 2;
            }
        });
        // Set 0 is the previous year, so its first point covers monthStart(-23) to
        // monthStart(-22). Dividing the total by index 1 of sum's result gives the monthly average
        // the chart plots.
        double[] temperatures = sum("temp-sensor", monthStart(-23), monthStart(-22));
        assertEquals(temperatures[0] / temperatures[1], lines.getData().getDataSets().get(0).getEntries().get(0).getVal(), 0.01);
    }

    // J22: electricity stacks the heating, whose two sensors make one segment, on the rest of the
    // general meter; months before the heating was metered are all rest
    @Test
    public void barsStackActivitiesOnTheRest() {
        List<ITData> heating = state().stream("elec-heating-sensor").data;
        // Drops heating data older than monthStart(-1), so the first bar's month has no heating at
        // all.
        while (heating.get(0).timestamp < monthStart(-1)) {
            heating.remove(0);
        }
        // Adds a second heating sensor copied from the first. The test checks that the two add up
        // into one stacked segment.
        copyStream("elec-heating-sensor", "elec-heating-2", "hall", 0.25);
        openFromDashboard();
        waitForEntries(mChart, 12);
        selectEnergy(mEnergy.findViewById(R.id.energy_selector), ITEnergy.ELEC);
        List<Entry> bars = waitForEntries(mChart, 12);
        assertEquals(Arrays.asList("Electric heating", "Other"), Arrays.asList(((BarDataSet) mChart.getData().getDataSets().get(0)).getStackLabels()));
        // The first month has no heating, so its heating segment is 0 and the other segment is the
        // whole general meter.
        double[] firstMonth = {0, sum("elec-sensor", monthStart(-11), monthStart(-10))[0]};
        double heated = sum("elec-heating-sensor", monthStart(0), monthStart(1))[0] + sum("elec-heating-2", monthStart(0), monthStart(1))[0];
        // This month's heating is the sum of both sensors, and "Other" is the general meter minus
        // that heating. For example, 100 on the general meter and 30 of heating gives {30, 70}.
        double[] thisMonth = {heated, sum("elec-sensor", monthStart(0), monthStart(1))[0] - heated};
        for (int i = 0; i < 2; i++) {
            assertEquals(firstMonth[i], ((BarEntry) bars.get(0)).getVals()[i], 0.01);
            assertEquals(thisMonth[i], ((BarEntry) bars.get(11)).getVals()[i], 0.01);
        }
    }

    // J22: a dwelling whose meters all report every quarter hour has no energy to choose
    @Test
    public void noEnergyWithoutDailyStreams() {
        // Every stream gets the frequency tag "15", so no stream counts as daily and the dashboard
        // falls back to its error text.
        for (StubState.Stream stream : state().streams) {
            stream.stream.tags.put("frequency", "15");
        }
        openEnergyCard("alice");
        waitForText(this.<TextView>find(R.id.dashboard_energy_error), "No data yet: add a meter reading");
        find(R.id.dashboard_energy_button_title).performClick();
        mEnergy = Robolectric.buildActivity(EnergyActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
        // There is no count to wait for when nothing should appear, so the screen is simply run
        // for a while before the empty selector is checked.
        settle();
        assertEquals(0, ((ViewGroup) mEnergy.findViewById(R.id.energy_selector)).getChildCount());
    }

    // J22: my electricity readings are listed under the chart, newest first, and a tap edits one
    // (J25); another sponsor's heating readings can't be edited
    @Test
    public void readingsAreListedAndOnlyMineEditable() {
        openFromDashboard();
        waitForEntries(mChart, 12);
        selectEnergy(mEnergy.findViewById(R.id.energy_selector), ITEnergy.ELEC);
        waitForEntries(mChart, 12);
        ((Spinner) mEnergy.findViewById(R.id.spinner_sources)).setSelection(0);
        final RecyclerView list = (RecyclerView) mEnergy.findViewById(R.id.recycler_indices);
        waitForRows(list, 4);
        // The stream is stored oldest first, so index 3, its last reading, is the row shown at the
        // top.
        ITData newest = state().stream("elec-manual").data.get(3);
        tapItem(list.getChildAt(0));
        Intent edit = shadowOf(mEnergy).getNextStartedActivity();
        assertEquals(ITPMeterReadingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(newest.value, edit.getBundleExtra("EXTRA_VALUES").getDouble("ElecCons"), 0);
        assertEquals(newest.timestamp, edit.getLongExtra("EXTRA_TIME", 0));

        // Two windows of days asked for at once: a tap edits the row shown, whichever came last
        mEnergy.findViewById(R.id.button_day).performClick();
        waitForRows(list, 2);
        // Previous and next are pressed without waiting, so two day windows are requested together
        // and either answer may arrive last.
        mEnergy.findViewById(R.id.button_previous).performClick();
        mEnergy.findViewById(R.id.button_next).performClick();
        settle();
        tapItem(list.getChildAt(0));
        // Two rows means the current window is shown, whose top row is index 3. Otherwise the
        // previous window is shown, whose top row is index 1.
        ITData shown = state().stream("elec-manual").data.get(list.getChildCount() == 2 ? 3 : 1);
        assertEquals(shown.timestamp, shadowOf(mEnergy).getNextStartedActivity().getLongExtra("EXTRA_TIME", 0));
        mEnergy.findViewById(R.id.button_month).performClick();

        selectEnergy(mEnergy.findViewById(R.id.energy_selector), ITEnergy.CALORIMETRY);
        waitForRows(list, 2);
        tapItem(list.getChildAt(0));
        // This source's readings were not entered by alice, so the tap starts no activity and
        // shows a snackbar instead.
        assertNull(shadowOf(mEnergy).getNextStartedActivity());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mEnergy.findViewById(android.support.design.R.id.snackbar_text) != null;
            }
        });
        TextView snackbar = (TextView) mEnergy.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("This reading was not entered here and can't be changed", snackbar.getText().toString());
    }

    // Runs the app for a second, so that every answer asked for has come
    private static void settle() {
        // The deadline is fixed once, before polling, so the condition turns true after 1000 ms of
        // wall-clock time whatever else runs meanwhile.
        final long end = System.currentTimeMillis() + 1000;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    private static void waitForRows(final RecyclerView list, final int count) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Child views are only the rows laid out, which is why the screen must be tall.
                // isShown also rules out a list that is still hidden.
                return list.isShown() && list.getChildCount() == count;
            }
        });
    }
}
