/*
 * Checks the dashboard energy card against sensor data held by the test's server. Each test signs
 * in through `openEnergyCard`, reads the rendered chart entries once `waitForEntries` reports the
 * expected count, and compares each bar or point with values that `sum` computes over one calendar
 * month. Month windows come from `monthStart(k)`, where k is a month offset from the current
 * month. The tests then check the intents started from the card. The first test also rebuilds
 * `MainActivity` to show that the chosen energy and period survive a new screen.
 */
package eu.dalbetix.app.portal.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.ui.EnergyTestCase;
import eu.dalbetix.app.portal.ui.activity.EnergyActivity;
import eu.dalbetix.app.portal.ui.activity.EnergyUsageDistributionActivity;
import eu.dalbetix.app.portal.ui.activity.MainActivity;
import eu.dalbetix.sdk.internal.ui.activity.ITPIndexHistoryActivity;
import eu.dalbetix.sdk.model.ITEnergy;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class EnergyFragmentTest extends EnergyTestCase {

    // J21: the tablet card shows heating by month over 3 months, summed from the server's sensor
    // data, this month with its linear estimate; electricity over a year shows the general meter's
    // sums; the choices persist; the title opens the detailed charts (J22)
    @Test
    @Config(qualifiers = "sw600dp")
    public void dashboardCardShowsMonthlyUseAndKeepsTheChoices() {
        // Bar i covers `monthStart(i - 2)` up to `monthStart(i - 1)`, so with 3 bars, i = 0 is two
        // months ago and i = 2 is the current month.
        openEnergyCard("alice");
        BarChart chart = find(R.id.dashboard_energy_bar_chart);
        List<Entry> bars = waitForEntries(chart, 3);
        for (int i = 0; i < 3; i++) {
            // The first stacked value of each bar must match the summed sensor data for its month
            // to within 0.01.
            assertEquals(sum("calorimetry-sensor", monthStart(i - 2), monthStart(i - 1))[0], ((BarEntry) bars.get(i)).getVals()[0], 0.01);
        }
        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_MONTH);
        float[] thisMonth = ((BarEntry) bars.get(2)).getVals();
        // The second stacked value of the current month extends the daily rate to the days left in
        // the month. For example, 50 kWh by day 10 of a 30-day month gives 50 / 10 * 20 = 100 kWh.
        assertEquals(thisMonth[0] / day * (today.getActualMaximum(Calendar.DAY_OF_MONTH) - day), thisMonth[1], 0.01);
        TextView legend = find(R.id.dashboard_energy_text_legend);
        assertEquals("Heating (kWh)", legend.getText().toString());

        // Switching to electricity changes the legend first; the period spinner's item 2 then
        // yields 12 monthly bars.
        selectEnergy(find(R.id.dashboard_energy_selector), ITEnergy.ELEC);
        waitForText(legend, "Electricity (kWh)");
        this.<Spinner>find(R.id.dashboard_energy_spinner_period).setSelection(2);
        bars = waitForEntries(chart, 12);
        for (int i = 0; i < 12; i++) {
            // With 12 bars, bar i spans `monthStart(i - 11)` to `monthStart(i - 10)`, ending with
            // the current month at i = 11.
            assertEquals(sum("elec-sensor", monthStart(i - 11), monthStart(i - 10))[0], ((BarEntry) bars.get(i)).getVals()[0], 0.01);
        }

        // A fresh `MainActivity` must come back to 12 electricity bars without any new selection,
        // which shows that the energy and period choices were stored.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForEntries(find(R.id.dashboard_energy_bar_chart), 12);
        waitForText(find(R.id.dashboard_energy_text_legend), "Electricity (kWh)");
        find(R.id.dashboard_energy_button_title).performClick();
        // Robolectric records started activities instead of running them, so the title button's
        // result is read as the next started intent.
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(EnergyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("part-12", intent.getStringExtra("EXTRA_PART"));
        assertEquals("ELEC", intent.getStringExtra("EXTRA_ENERGY"));
    }

    // J21: on a phone, a tap on a bar opens its month's distribution (J23); temperature is a line
    // of monthly averages; the menu opens the reading history (J26)
    @Test
    public void phoneTabOpensTheMonthAndTheReadings() {
        openEnergyCard("alice");
        BarChart chart = find(R.id.dashboard_energy_bar_chart);
        // Bar index 2 is the current month, so subtracting 2 turns the tapped index into the
        // offset `monthStart` expects. For example, index 0 gives -2.
        int month = tapHighestBar(chart, waitForEntries(chart, 3)) - 2;
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(EnergyUsageDistributionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ITEnergy.CALORIMETRY.ordinal(), intent.getIntExtra("EXTRA_ENERGY", -1));
        assertEquals(monthStart(month), intent.getLongExtra("EXTRA_PERIOD_START", 0));
        // The period end is one unit before the next month's start, so the window covers exactly
        // the tapped month.
        assertEquals(monthStart(month + 1) - 1, intent.getLongExtra("EXTRA_PERIOD_END", 0));

        selectEnergy(find(R.id.dashboard_energy_selector), ITEnergy.TEMP);
        List<Entry> points = waitForEntries(find(R.id.dashboard_energy_line_chart), 3);
        for (int i = 0; i < 3; i++) {
            double[] temperatures = sum("temp-sensor", monthStart(i - 2), monthStart(i - 1));
            // For temperature, the first element of `sum`'s result divided by the second is the
            // value each line point must show, the monthly average.
            assertEquals(temperatures[0] / temperatures[1], points.get(i).getVal(), 0.01);
        }
        assertEquals("Temperature (°C)", this.<TextView>find(R.id.dashboard_energy_text_legend).getText().toString());

        // The menu item is clicked through the activity's shadow, which runs its options-item
        // handling.
        shadowOf(mMain).clickMenuItem(R.id.menu_energy_indices);
        intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(ITPIndexHistoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("part-12", intent.getStringExtra("EXTRA_PART_ID"));
    }

    // J21: without a part (bob) the card says so; with gas readings over a week, a single reading
    // gives no use and the card asks for a reading
    @Test
    public void cardTellsWhenThereIsNothingToShow() {
        openEnergyCard("bob");
        // Bob's account has no part, so the card shows only an error message, and no chart is
        // waited for.
        waitForText(find(R.id.dashboard_energy_error), "Your account is linked to no dwelling");

        openEnergyCard("alice");
        BarChart chart = find(R.id.dashboard_energy_bar_chart);
        waitForEntries(chart, 3);
        selectEnergy(find(R.id.dashboard_energy_selector), ITEnergy.GAS);
        waitForText(find(R.id.dashboard_energy_text_legend), "Gas (m³)");
        // Period item 0 is the week view, which yields 7 gas entries.
        this.<Spinner>find(R.id.dashboard_energy_spinner_period).setSelection(0);
        waitForEntries(chart, 7);
        // Source item 0 selects a series that, per the test's comment, has a single reading, so no
        // consumption can be computed and the card asks for a reading.
        this.<Spinner>find(R.id.dashboard_energy_spinner_source).setSelection(0);
        waitForText(find(R.id.dashboard_energy_error), "No data yet: add a meter reading");
    }
}
