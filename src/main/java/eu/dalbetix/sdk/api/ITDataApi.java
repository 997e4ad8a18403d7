package eu.dalbetix.sdk.api;

import android.content.Context;

import eu.dalbetix.sdk.api.internal.ProxyCallback;
import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITDataResult;
import eu.dalbetix.sdk.util.ITDateUtils;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Client of the data of the streams: reading them by stream or by part, publishing readings
 */
public class ITDataApi {

    private Service mService;

    public ITDataApi(Context context) {
        mService = ITRetrofitUtils.getRetrofitInstance(context)
                .create(Service.class);
    }

    /**
     * Fetches the data of the given type of each stream between start and end (both included), one
     * result per stream that has data.
     */
    public void getByStream(ITData.Type dataType, String[] streamIds, ITData.Granularity granularity, long start, long end, int page, ITApiCallback<List<ITDataResult>> callback) {
        Call<List<ITDataResult>> call = mService.getByStream(dataType.toString(), streamIds,
                ITDateUtils.formatDateIso8601(new Date(start)), ITDateUtils.formatDateIso8601(new Date(end)), page,
                ITData.Granularity.DAY.equals(granularity), getFrequency(granularity));
        call.enqueue(new ProxyCallback<>(callback));
    }

    /**
     * Fetches the data of the given type of the part's streams for the given activities between
     * start and end, one result per stream.
     */
    public void getByPartId(String partId, ITData.Type dataType, String[] activityKeys, ITData.Granularity granularity, long start, long end, int page, ITApiCallback<List<ITDataResult>> callback) {
        Call<List<ITDataResult>> call = mService.getByPart(partId, dataType.toString(), activityKeys,
                ITDateUtils.formatDateIso8601(new Date(start)), ITDateUtils.formatDateIso8601(new Date(end)), page,
                ITData.Granularity.DAY.equals(granularity), getFrequency(granularity));
        call.enqueue(new ProxyCallback<>(callback));
    }

    /**
     * Publishes one value of an activity of the part at the given time.
     */
    public void publishToPartWithId(String partId, String activityKey, ITData.Type dataType, long timestamp, double value, ITData.TrustLevel trustLevel, ITApiCallback<Void> callback) {
        ITData data = new ITData();
        data.timestamp = timestamp;
        data.value = value;
        data.trustLevel = trustLevel;
        Call<Void> call = mService.publish(partId, activityKey, dataType.toString(), data);
        call.enqueue(new ProxyCallback<>(callback));
    }

    // Manual granularity sends frequency=0; otherwise null leaves the query parameter out.
    private static Integer getFrequency(ITData.Granularity granularity) {
        return ITData.Granularity.MANUAL.equals(granularity) ? 0 : null;
    }

    private interface Service {
        @GET("datahub/v1/streams/data/{dataType}")
        Call<List<ITDataResult>> getByStream(
                @Path("dataType") String dataType,
                @Query("streamIds") String[] streamIds,
                @Query("startTime") String startTime,
                @Query("endTime") String endTime,
                @Query("page") int page,
                @Query("dataByDay") boolean dataByDay,
                @Query("frequency") Integer frequency);

        @GET("datahub/v1/parts/{partId}/data/{dataType}")
        Call<List<ITDataResult>> getByPart(
                @Path("partId") String partId,
                @Path("dataType") String dataType,
                @Query("activityKeys") String[] activityKeys,
                @Query("startTime") String startTime,
                @Query("endTime") String endTime,
                @Query("page") int page,
                @Query("dataByDay") boolean dataByDay,
                @Query("frequency") Integer frequency);

        @POST("datahub/v1/parts/{partId}/activities/{activityKey}/{dataType}")
        Call<Void> publish(
                @Path("partId") String partId,
                @Path("activityKey") String activityKey,
                @Path("dataType") String dataType,
                @Body ITData data);
    }
}
