package eu.dalbetix.app.portal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.ui.EnergyTestCase;
import eu.dalbetix.sdk.model.ITEnergy;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EnergyUsageDistributionActivityTest extends EnergyTestCase {

    private EnergyUsageDistributionActivity tapHighestBar() {
        BarChart bars = find(R.id.dashboard_energy_bar_chart);
        tapHighestBar(bars, waitForEntries(bars, 3));
        return Robolectric.buildActivity(EnergyUsageDistributionActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
    }

    // J23: a bar's pie splits its month's use from the server's data: the heating sensor's (typed
    // delta) in one slice; for electricity, between the electric heating, with its room, and the
    // rest of the general meter
    @Test
    public void pieSplitsTheMonthByActivity() {
        openEnergyCard("alice");
        EnergyUsageDistributionActivity heatingPie = tapHighestBar();
        long start = heatingPie.getIntent().getLongExtra("EXTRA_PERIOD_START", 0);
        long end = heatingPie.getIntent().getLongExtra("EXTRA_PERIOD_END", 0) + 1;
        List<Entry> heatingSlices = waitForEntries((PieChart) heatingPie.findViewById(R.id.chart), 1);
        assertEquals(sum("calorimetry-sensor", start, end)[0], heatingSlices.get(0).getVal(), 0.01);

        selectEnergy(find(R.id.dashboard_energy_selector), ITEnergy.ELEC);
        waitForText(this.<TextView>find(R.id.dashboard_energy_text_legend), "Electricity (kWh)");
        EnergyUsageDistributionActivity pie = tapHighestBar();
        start = pie.getIntent().getLongExtra("EXTRA_PERIOD_START", 0);
        end = pie.getIntent().getLongExtra("EXTRA_PERIOD_END", 0) + 1;
        PieChart chart = (PieChart) pie.findViewById(R.id.chart);
        List<Entry> slices = waitForEntries(chart, 2);
        List<String> labels = chart.getData().getXVals();
        double heating = sum("elec-heating-sensor", start, end)[0];
        assertEquals(heating, slices.get(labels.indexOf("Electric heating (Living room)")).getVal(), 0.01);
        assertEquals(sum("elec-sensor", start, end)[0] - heating, slices.get(labels.indexOf("Other")).getVal(), 0.01);

        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(start);
        String period = month.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + month.get(Calendar.YEAR);
        assertEquals(period.toUpperCase(Locale.getDefault()), ((TextView) pie.findViewById(R.id.text_title)).getText().toString());
    }
}
