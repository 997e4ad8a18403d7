/*
 * Checks that tapping the highest bar of the dashboard energy chart opens a pie of that bar's
 * month, and that each slice matches a sum computed over the same period. openPieOfHighestBar taps
 * the bar and builds the activity from the intent the main screen started. The test reads the
 * period back from that intent's extras, so the expected sums and the pie cover the same range.
 * The heating pie is checked first; then the selector is switched to electricity and a second pie
 * is opened from the reloaded chart.
 */
package eu.dalbetix.app.portal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.ui.EnergyTestCase;
import eu.dalbetix.app.portal.ui.widget.CustomChartMarkerView;
import eu.dalbetix.sdk.model.ITEnergy;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EnergyUsageDistributionActivityTest extends EnergyTestCase {

    /**
     * Waits until the bar chart holds three entries before tapping, so the highest bar is chosen
     * from loaded data; the started intent is then taken from the main activity's shadow and run
     * through the full lifecycle.
     */
    private EnergyUsageDistributionActivity openPieOfHighestBar() {
        BarChart bars = find(R.id.dashboard_energy_bar_chart);
        tapHighestBar(bars, waitForEntries(bars, 3));
        return Robolectric.buildActivity(EnergyUsageDistributionActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
    }

    // J23: a bar's pie splits its month's use from the server's data: the heating sensor's (typed
    // delta) in one slice; for electricity, between the electric heating by room (two radiators in
    // the bathroom make one slice) and the rest of the general meter, each slice named by the
    // label at its x index
    @Test
    public void pieSplitsTheMonthByActivity() {
        // Tagging the original sensor with the same room as the copy made next puts both in one
        // slice, while the hall copy gets a slice of its own.
        state().stream("elec-heating-sensor").stream.tags.put("room", "bathroom");
        copyStream("elec-heating-sensor", "elec-heating-2", "bathroom", 0.25);
        copyStream("elec-heating-sensor", "elec-heating-hall", "hall", 0.25);
        openEnergyCard("alice");
        EnergyUsageDistributionActivity heatingPie = openPieOfHighestBar();
        long start = heatingPie.getIntent().getLongExtra("EXTRA_PERIOD_START", 0);
        // One is added to the end extra before it bounds sum, and the same start and end serve
        // every expected value below.
        long end = heatingPie.getIntent().getLongExtra("EXTRA_PERIOD_END", 0) + 1;
        List<Entry> heatingSlices = waitForEntries((PieChart) heatingPie.findViewById(R.id.chart), 1);
        // The heating pie must have one slice, and its value is the first element of the
        // calorimetry sum, within 0.01.
        assertEquals(sum("calorimetry-sensor", start, end)[0], heatingSlices.get(0).getVal(), 0.01);

        selectEnergy(find(R.id.dashboard_energy_selector), ITEnergy.ELEC);
        // Waiting for the legend to read electricity ensures the chart has reloaded before the
        // next tap; otherwise the highest heating bar could be tapped again.
        waitForText(this.<TextView>find(R.id.dashboard_energy_text_legend), "Electricity (kWh)");
        EnergyUsageDistributionActivity pie = openPieOfHighestBar();
        start = pie.getIntent().getLongExtra("EXTRA_PERIOD_START", 0);
        end = pie.getIntent().getLongExtra("EXTRA_PERIOD_END", 0) + 1;
        PieChart chart = (PieChart) pie.findViewById(R.id.chart);
        List<Entry> slices = waitForEntries(chart, 3);
        List<String> labels = chart.getData().getXVals();
        // Slices are looked up by label rather than by position, since only the label list ties a
        // slice to its room.
        double bathroom = sum("elec-heating-sensor", start, end)[0] + sum("elec-heating-2", start, end)[0];
        double hall = sum("elec-heating-hall", start, end)[0];
        assertEquals(bathroom, slices.get(labels.indexOf("Electric heating (Bathroom)")).getVal(), 0.01);
        assertEquals(hall, slices.get(labels.indexOf("Electric heating (Hall)")).getVal(), 0.01);
        // Other is the general meter less both heating groups: a meter sum of 100 with bathroom 30
        // and hall 10 gives an Other slice of 60.
        assertEquals(sum("elec-sensor", start, end)[0] - bathroom - hall, slices.get(labels.indexOf("Other")).getVal(), 0.01);
        for (Entry slice : slices) {
            // Each slice's marker data carries the same label as the x value at its index, so the
            // marker names the slice it belongs to.
            assertEquals(labels.get(slice.getXIndex()), ((CustomChartMarkerView.Data) slice.getData()).label);
        }

        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(start);
        // The title is the start's month name and year in the default locale, upper-cased; a start
        // in March gives MARCH followed by the year.
        String period = month.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + month.get(Calendar.YEAR);
        assertEquals(period.toUpperCase(Locale.getDefault()), ((TextView) pie.findViewById(R.id.text_title)).getText().toString());
    }
}
