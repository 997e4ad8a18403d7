package eu.dalbetix.sdk.api;

import android.content.Context;

import eu.dalbetix.sdk.api.internal.ProxyCallback;
import eu.dalbetix.sdk.model.ITActivityList;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Client of the activities: the activity keys and their labels
 */
public class ITActivityApi {

    private Service mService;

    public ITActivityApi(Context context) {
        mService = ITRetrofitUtils.getRetrofitInstance(context)
                .create(Service.class);
    }

    /**
     * Fetches every activity with its label.
     */
    public void get(ITApiCallback<ITActivityList> callback) {
        Call<ITActivityList> call = mService.get();
        call.enqueue(new ProxyCallback<>(callback));
    }

    private interface Service {
        @GET("datahub/v1/activities")
        Call<ITActivityList> get();
    }
}
