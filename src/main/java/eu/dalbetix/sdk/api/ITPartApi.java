package eu.dalbetix.sdk.api;

import android.content.Context;

import eu.dalbetix.sdk.api.internal.ProxyCallback;
import eu.dalbetix.sdk.model.ITPart;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Client of the parts (dwellings)
 */
public class ITPartApi {

    private Service mService;

    public ITPartApi(Context context) {
        mService = ITRetrofitUtils.getRetrofitInstance(context)
                .create(Service.class);
    }

    /**
     * Fetches the current user's part; the status 404 means the user has none.
     */
    public void getMyPart(ITApiCallback<ITPart> callback) {
        Call<ITPart> call = mService.getMyPart();
        call.enqueue(new ProxyCallback<>(callback));
    }

    private interface Service {
        @GET("datahub/v1/parts/me")
        Call<ITPart> getMyPart();
    }
}
