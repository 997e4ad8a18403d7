package eu.dalbetix.sdk.api;

import android.content.Context;

import eu.dalbetix.sdk.api.internal.ProxyCallback;
import eu.dalbetix.sdk.model.ITStream;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Client of the streams: the measure series of a part
 */
public class ITStreamApi {

    private Service mService;

    public ITStreamApi(Context context) {
        mService = ITRetrofitUtils.getRetrofitInstance(context)
                .create(Service.class);
    }

    /**
     * Fetches the ids of the part's streams, only those of the given measure type unless it is null.
     */
    public void getByPartId(String partId, String measureType, ITApiCallback<List<String>> callback) {
        // A null measure type leaves the query parameter out of the request.
        Call<List<String>> call = mService.getByPartId(partId, measureType);
        call.enqueue(new ProxyCallback<>(callback));
    }

    /**
     * Fetches a stream with its tags and last value.
     */
    public void get(String streamId, ITApiCallback<ITStream> callback) {
        Call<ITStream> call = mService.get(streamId);
        call.enqueue(new ProxyCallback<>(callback));
    }

    private interface Service {
        @GET("datahub/v1/parts/{partId}/streams")
        Call<List<String>> getByPartId(@Path("partId") String partId, @Query("measureType") String measureType);

        @GET("datahub/v1/streams/{id}")
        Call<ITStream> get(@Path("id") String id);
    }
}
