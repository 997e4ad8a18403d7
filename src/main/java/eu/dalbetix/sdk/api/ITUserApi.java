/*
 * Wraps the two endpoints of the current user's profile. The constructor creates a Retrofit
 * service from the instance that ITRetrofitUtils gives for the context. Each public method builds
 * a call and enqueues it, so it returns at once. ProxyCallback later hands the caller either the
 * response body or the status code and error message.
 */
package eu.dalbetix.sdk.api;

import android.content.Context;

import eu.dalbetix.sdk.api.internal.ProxyCallback;
import eu.dalbetix.sdk.model.ITUser;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;

/**
 * Client of the current user's profile
 */
public class ITUserApi {

    private Service mService;

    public ITUserApi(Context context) {
        mService = ITRetrofitUtils.getRetrofitInstance(context)
                .create(Service.class);
    }

    /**
     * Fetches the current user.
     */
    public void getCurrentUser(ITApiCallback<ITUser> callback) {
        Call<ITUser> call = mService.getCurrentUser();
        call.enqueue(new ProxyCallback<>(callback));
    }

    /**
     * Saves the current user's profile; the result is the stored user.
     */
    public void updateCurrentUser(ITUser user, ITApiCallback<ITUser> callback) {
        // The user is sent as the request body, converted by the Retrofit instance's converter;
        // the callback receives the user from the response.
        Call<ITUser> call = mService.updateCurrentUser(user);
        call.enqueue(new ProxyCallback<>(callback));
    }

    private interface Service {
        /**
         * The path has no leading slash, so it is resolved against the Retrofit base URL; reading
         * (GET) and saving (PUT) share it.
         */
        @GET("datahub/v1/users/me")
        Call<ITUser> getCurrentUser();

        @PUT("datahub/v1/users/me")
        Call<ITUser> updateCurrentUser(@Body ITUser user);
    }
}
