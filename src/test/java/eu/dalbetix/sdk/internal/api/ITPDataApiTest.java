package eu.dalbetix.sdk.internal.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITDataResult;
import eu.dalbetix.testing.ServerTestCase;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.junit.Test;

public class ITPDataApiTest extends ServerTestCase {

    // The meter reading screen (J24) reads the last index with getDataAt: with one datum a page,
    // the page is the 1-based position among the data strictly before the time, and totalCount
    // counts those data.
    @Test
    public void getDataAtPagesThroughTheReadingsBeforeATime() {
        signIn("alice", "alice-pass");

        List<ITData> readings = state().stream("elec-manual").data;
        // The newest reading is exactly at the time, so it is not among the data before it
        long time = readings.get(3).timestamp;
        ITPDataApi api = new ITPDataApi(mApp);
        final Map<Integer, ITDataResult> results = new TreeMap<>();
        for (final int position : new int[] {1, 3, 4}) {
            api.getDataAt("part-12", "ElecCons", ITData.Type.SNAPSHOT, ITData.Granularity.MANUAL, time, position,
                    new ITApiCallback<ITDataResult>() {
                        @Override
                        public void onSuccess(ITDataResult result) {
                            results.put(position, result);
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {
                            throw new AssertionError(statusCode + " " + message);
                        }
                    });
        }
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 3;
            }
        });

        assertEquals(3, results.get(1).totalCount);
        assertEquals(readings.get(0).timestamp, results.get(1).data.get(0).timestamp);
        assertEquals(1, results.get(3).data.size());
        assertEquals(readings.get(2).value, results.get(3).data.get(0).value, 0);
        assertEquals("elec-manual", results.get(3).stream.id);
        assertEquals(3, results.get(4).totalCount);
        assertTrue(results.get(4).data.isEmpty());
    }
}
