package eu.dalbetix.app.portal.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import eu.dalbetix.sdk.internal.model.ITPData;
import eu.dalbetix.sdk.internal.model.ITPIndex;
import eu.dalbetix.sdk.internal.model.ITPStream;
import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITDataResult;
import eu.dalbetix.sdk.model.ITEnergy;
import eu.dalbetix.sdk.model.ITStream;
import eu.dalbetix.stub.server.StubState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the energy charts rest on, applied to the server's seeded streams and data
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnergyDataRulesTest {

    private final StubState mSeed = StubState.load();
    private final List<ITData> mReadings = mSeed.stream("elec-manual").data;

    private ITDataResult result(String streamId) {
        ITDataResult result = new ITDataResult();
        result.stream = mSeed.stream(streamId).stream;
        result.data = new ArrayList<>(mSeed.stream(streamId).data);
        return result;
    }

    // Readings of an activity are merged newest first; sensor data, results without a stream and
    // activities without readings are left out
    @Test
    public void humanDataIsGroupedByActivity() {
        ITDataResult orphan = new ITDataResult();
        orphan.data.add(mSeed.stream("gas-manual").data.get(0));
        List<ITDataResult> groups = DataHelper.getHumanDataGroupedByActivity(Arrays.asList(result("elec-sensor"),
                result("elec-manual"), result("temp-sensor"), result("gas-manual"), orphan));

        assertEquals(2, groups.size());
        ITDataResult elec = groups.get(ITPStream.getActivity(groups.get(0).stream).equals("ElecCons") ? 0 : 1);
        assertEquals(4, elec.data.size());
        assertEquals(mReadings.get(3).timestamp, elec.data.get(0).timestamp);
        assertEquals("kWh", ITPStream.getUnit(elec.stream));
    }

    // By day, a reading's increase is spread evenly over the time to the next, the readings' days
    // taking their share from the reading on; by day or month the deltas add up to the last
    // reading less the first; one reading gives none
    @Test
    public void snapshotsBecomeDeltas() {
        ITData first = mReadings.get(2);
        ITData last = mReadings.get(3);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(first.timestamp);
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        long firstDay = day.getTimeInMillis();
        List<ITData> days = ITPData.getDeltaFromSnapshot(new ArrayList<>(Arrays.asList(last, first)),
                firstDay - 3 * 24 * 3600 * 1000L, System.currentTimeMillis(), ITPData.Granularity.DAY);
        double perMs = (last.value - first.value) / (last.timestamp - first.timestamp);
        assertEquals(firstDay, days.get(0).timestamp);
        assertEquals(perMs * (days.get(1).timestamp - first.timestamp), days.get(0).value, 1e-6);
        assertEquals(perMs * (days.get(2).timestamp - days.get(1).timestamp), days.get(1).value, 1e-6);
        assertEquals(last.value - first.value, total(days), 1e-6);

        // As the charts ask: from the first day of a month to the first day of a later month
        day.setTimeInMillis(System.currentTimeMillis());
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH) - 3, 1, 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        day.add(Calendar.MONTH, 4);
        List<ITData> months = ITPData.getDeltaFromSnapshot(new ArrayList<>(mReadings), start, day.getTimeInMillis(),
                ITPData.Granularity.MONTH);
        assertEquals(mReadings.get(3).value - mReadings.get(0).value, total(months), 1e-6);
        assertTrue(ITPData.getDeltaFromSnapshot(new ArrayList<>(Arrays.asList(last)), start, day.getTimeInMillis(),
                ITPData.Granularity.MONTH).isEmpty());
    }

    private static double total(List<ITData> deltas) {
        double total = 0;
        for (ITData delta : deltas) {
            total += delta.value;
        }
        return total;
    }

    // Readings taken together for an energy, unit and sponsor make one index (cold and hot
    // water); indices come newest first with their sponsor; sensor data make none
    @Test
    public void readingsTakenTogetherMakeOneIndex() {
        ITDataResult hot = result("water-manual");
        ITDataResult cold = result("water-manual");
        cold.stream = new ITStream();
        cold.stream.tags.putAll(hot.stream.tags);
        cold.stream.tags.put(ITPStream.TAG_ACTIVITY, "ColdWaterCons");
        List<ITPIndex> indices = ITPData.getHumanIndices(Arrays.asList(cold, hot,
                result("calorimetry-manual-meterco"), result("gas-sensor")));

        ITData water = mSeed.stream("water-manual").data.get(2);
        assertEquals(5, indices.size());
        assertEquals(water.timestamp, indices.get(0).timestamp);
        assertEquals(2, indices.get(0).values.size());
        assertEquals(water.value, indices.get(0).values.get("ColdWaterCons").doubleValue(), 0);
        assertEquals("residence.homes.example", indices.get(0).sponsor);
        assertEquals(ITEnergy.CALORIMETRY, indices.get(1).energy);
        assertEquals("meterco.example", indices.get(1).sponsor);
    }
}
