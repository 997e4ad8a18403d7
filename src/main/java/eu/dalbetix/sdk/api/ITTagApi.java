package eu.dalbetix.sdk.api;

import android.content.Context;

import eu.dalbetix.sdk.api.internal.ProxyCallback;
import eu.dalbetix.sdk.model.ITTagList;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Client of the tags: labels of units, rooms, floors...
 */
public class ITTagApi {

    private Service mService;

    public ITTagApi(Context context) {
        mService = ITRetrofitUtils.getRetrofitInstance(context)
                .create(Service.class);
    }

    /**
     * Fetches every tag with its labels.
     */
    public void loadAll(ITApiCallback<ITTagList> callback) {
        Call<ITTagList> call = mService.loadAll();
        call.enqueue(new ProxyCallback<>(callback));
    }

    private interface Service {
        @GET("datahub/v1/tags")
        Call<ITTagList> loadAll();
    }
}
