/*
 * Fetches one data item for a part's activity from the datahub endpoint through Retrofit,
 * asynchronously. The constructor builds the service from the shared Retrofit instance. getDataAt
 * maps its arguments onto path and query parameters and relays the response to the caller's
 * callback through ProxyCallback.
 */
package eu.dalbetix.sdk.internal.api;

import android.content.Context;

import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITRetrofitUtils;
import eu.dalbetix.sdk.api.internal.ProxyCallback;
import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITDataResult;
import eu.dalbetix.sdk.util.ITDateUtils;

import java.util.Date;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class ITPDataApi {

    private Service mService;

    public ITPDataApi(Context context) {
        mService = ITRetrofitUtils.getRetrofitInstance(context)
                .create(Service.class);
    }

    public void getDataAt(String partId, String activityKey, ITData.Type dataType, ITData.Granularity granularity, long timestamp, int position, ITApiCallback<ITDataResult> callback) {
        final String start = ITDateUtils.formatDateIso8601(new Date(0));
        // The window runs from the epoch up to one millisecond before timestamp, so an item
        // stamped exactly at timestamp falls outside it.
        final String end = ITDateUtils.formatDateIso8601(new Date(timestamp - 1));
        // position is sent as the page number, and each page holds a single item, so the page
        // number picks which single item comes back.
        final int countByPage = 1;
        final boolean byId = true;
        final boolean dataByDay = ITData.Granularity.DAY.equals(granularity);
        // frequency is 0 for MANUAL and null otherwise. Retrofit leaves a null @Query value out of
        // the URL entirely.
        final Integer frequency = ITData.Granularity.MANUAL.equals(granularity) ? 0 : null;

        Call<ITDataResult> call = mService.getByPart(partId, activityKey, dataType.toString(), start, end, position, countByPage, byId, dataByDay, frequency);
        call.enqueue(new ProxyCallback<>(callback));
    }

    private interface Service {
        @GET("datahub/v1/parts/{externalRef}/activities/{activityKey}/{dataType}")
        Call<ITDataResult> getByPart(
                @Path("externalRef") String externalRef,
                @Path("activityKey") String activityKey,
                @Path("dataType") String dataType,
                @Query("startTime") String startTime,
                @Query("endTime") String endTime,
                @Query("page") int page,
                @Query("countByPage") int countByPage,
                @Query("byId") boolean byId,
                @Query("dataByDay") boolean dataByDay,
                @Query("frequency") Integer frequency);
    }
}
