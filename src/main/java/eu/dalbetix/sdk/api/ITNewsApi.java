package eu.dalbetix.sdk.api;

import android.content.Context;

import eu.dalbetix.sdk.api.internal.ProxyCallback;
import eu.dalbetix.sdk.model.ITNews;
import eu.dalbetix.sdk.util.ITDateUtils;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Client of the news and events
 */
public class ITNewsApi {

    private Service mService;

    public ITNewsApi(Context context) {
        mService = ITRetrofitUtils.getRetrofitInstance(context)
                .create(Service.class);
    }

    /**
     * Fetches all the news.
     */
    public void get(ITApiCallback<List<ITNews>> callback) {
        // A null value leaves the query parameter out of the request.
        Call<List<ITNews>> call = mService.get(null);
        call.enqueue(new ProxyCallback<>(callback));
    }

    /**
     * Fetches the news published since the given time (epoch ms).
     */
    public void get(long since, ITApiCallback<List<ITNews>> callback) {
        Call<List<ITNews>> call = mService.get(ITDateUtils.formatDateIso8601(new Date(since)));
        call.enqueue(new ProxyCallback<>(callback));
    }

    private interface Service {
        @GET("datahub/v1/news")
        Call<List<ITNews>> get(@Query("since") String since);
    }
}
