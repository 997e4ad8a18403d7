package eu.dalbetix.app.portal.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.ui.activity.MainActivity;
import eu.dalbetix.sdk.internal.model.ITPTags;
import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITEnergy;
import eu.dalbetix.sdk.model.ITStream;
import eu.dalbetix.stub.server.StubState;
import eu.dalbetix.testing.ServerTestCase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Helpers of the energy tests: the energy card reached as the user does, the charts, taps, and
 * the server's data summed by period
 */
public abstract class EnergyTestCase extends ServerTestCase {

    protected MainActivity mMain;

    /**
     * Signs the seeded user in and shows the energy card: the dashboard's on a tablet, the Energy
     * tab on a phone
     */
    protected void openEnergyCard(String username) {
        signIn(username, username + "-pass");
        // As the login screen does on its way to the main screen
        ITPTags.loadFromServerAndSaveToLocalStorage(mApp);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ITPTags.loadFromLocalStorage(mApp).tags.isEmpty();
            }
        });
        // Else the tablet's weather card asks for it: an activity start among those checked
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (!mMain.getResources().getBoolean(R.bool.isTablet)) {
            this.<TabLayout>find(R.id.main_tabs).getTabAt(2).select();
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        return (T) mMain.findViewById(id);
    }

    // The entries of the chart's last data set, once there are count of them
    protected static List<Entry> waitForEntries(final Chart chart, final int count) {
        final List<Entry> entries = new ArrayList<>();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                entries.clear();
                if (chart.getData() != null && !chart.getData().getDataSets().isEmpty()) {
                    List<DataSet<?>> sets = chart.getData().getDataSets();
                    entries.addAll(sets.get(sets.size() - 1).getEntries());
                }
                return entries.size() == count;
            }
        });
        return entries;
    }

    protected static void waitForText(final TextView view, final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.isShown() && text.equals(view.getText().toString());
            }
        });
    }

    protected static void selectEnergy(View selector, ITEnergy energy) {
        selector.findViewWithTag(energy).performClick();
    }

    // Taps the highest bar half way up (bars fill the chart less 8 dp a side) and returns its index
    protected static int tapHighestBar(Chart chart, List<Entry> bars) {
        int highest = 0;
        for (int i = 0; i < bars.size(); i++) {
            highest = bars.get(i).getVal() > bars.get(highest).getVal() ? i : highest;
        }
        float pad = 8 * chart.getResources().getDisplayMetrics().density;
        float slot = (chart.getWidth() - 2 * pad) / chart.getData().getXVals().size();
        tap(chart, pad + (highest + 0.5f) * slot, chart.getHeight() / 2f);
        return highest;
    }

    // Local midnight of the first day of this month moved by the months
    protected static long monthStart(int months) {
        Calendar month = Calendar.getInstance();
        month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + months, 1, 0, 0, 0);
        month.set(Calendar.MILLISECOND, 0);
        return month.getTimeInMillis();
    }

    // The sum of the server's data of the stream in [from, to), and their count
    protected double[] sum(String streamId, long from, long to) {
        double[] sum = new double[2];
        for (ITData datum : state().stream(streamId).data) {
            if (datum.timestamp >= from && datum.timestamp < to) {
                sum[0] += datum.value;
                sum[1]++;
            }
        }
        return sum;
    }

    // Lists first on the server a copy of a seeded stream in the room, with a share of its data
    protected void copyStream(String seedId, String id, String room, double share) {
        StubState.Stream seed = state().stream(seedId);
        StubState.Stream copy = new StubState.Stream();
        copy.type = seed.type;
        copy.stream = new ITStream();
        copy.stream.id = id;
        copy.stream.tags.putAll(seed.stream.tags);
        copy.stream.tags.put("room", room);
        for (ITData datum : seed.data) {
            ITData part = new ITData();
            part.timestamp = datum.timestamp;
            part.value = datum.value * share;
            copy.data.add(part);
        }
        state().streams.add(0, copy);
    }
}
