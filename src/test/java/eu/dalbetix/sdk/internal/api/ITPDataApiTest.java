package eu.dalbetix.sdk.internal.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.auth.internal.Oauth;
import eu.dalbetix.sdk.internal.auth.ITPOauth;
import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITDataResult;
import eu.dalbetix.stub.server.StubServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ITPDataApiTest {

    private StubServer mServer;
    private final Map<Integer, ITDataResult> mResults = new TreeMap<>();

    @Before
    public void setUp() throws Exception {
        // ITPOauth keeps the context of its first caller: start from a new one with this App
        Field instance = ITPOauth.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        mServer = StubServer.start(8765);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    // The meter reading screen (J24) reads the last index with getDataAt: with one datum a page,
    // the page is the 1-based position among the data strictly before the time, and totalCount
    // counts those data.
    @Test
    public void getDataAtPagesThroughTheReadingsBeforeATime() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final int[] tokenAnswers = new int[1];
        ITPOauth.getInstance(app).requestToken("alice", "alice-pass", new Oauth.Callback() {
            @Override
            public void onSuccess(Oauth.Info info) {
                tokenAnswers[0]++;
            }

            @Override
            public void onFailure(int httpCode, String message) {
                throw new AssertionError(httpCode + " " + message);
            }
        });
        waitFor(tokenAnswers, 1);

        List<ITData> readings = mServer.getState().stream("elec-manual").data;
        // The newest reading is exactly at the time, so it is not among the data before it
        long time = readings.get(3).timestamp;
        ITPDataApi api = new ITPDataApi(app);
        for (int position : new int[] {1, 3, 4}) {
            api.getDataAt("part-12", "ElecCons", ITData.Type.SNAPSHOT, ITData.Granularity.MANUAL, time, position,
                    resultAt(position));
        }
        waitFor(null, 3);

        assertEquals(3, mResults.get(1).totalCount);
        assertEquals(readings.get(0).timestamp, mResults.get(1).data.get(0).timestamp);
        assertEquals(1, mResults.get(3).data.size());
        assertEquals(readings.get(2).value, mResults.get(3).data.get(0).value, 0);
        assertEquals("elec-manual", mResults.get(3).stream.id);
        assertEquals(3, mResults.get(4).totalCount);
        assertTrue(mResults.get(4).data.isEmpty());
    }

    private ITApiCallback<ITDataResult> resultAt(final int position) {
        return new ITApiCallback<ITDataResult>() {
            @Override
            public void onSuccess(ITDataResult result) {
                mResults.put(position, result);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                throw new AssertionError(statusCode + " " + message);
            }
        };
    }

    /**
     * Run the main looper until the count (or, without one, the number of results) is reached:
     * OkHttp answers on its own threads and Retrofit posts the callbacks to the main looper
     */
    private void waitFor(int[] count, int expected) throws InterruptedException {
        for (int i = 0; i < 500 && (count != null ? count[0] : mResults.size()) < expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(expected, count != null ? count[0] : mResults.size());
    }
}
