package eu.dalbetix.sdk.api;

import android.content.Context;

import com.google.gson.JsonObject;

import eu.dalbetix.sdk.api.internal.ProxyCallback;
import eu.dalbetix.sdk.model.ITClassifiedAd;
import eu.dalbetix.sdk.model.ITClassifiedAdCategory;
import eu.dalbetix.sdk.model.ITClassifiedAdExpiry;
import eu.dalbetix.sdk.model.ITClassifiedAdReply;
import eu.dalbetix.sdk.model.ITUser;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Client of the classified ads, their categories and replies
 */
public class ITClassifiedAdApi {

    private Service mService;

    public ITClassifiedAdApi(Context context) {
        mService = ITRetrofitUtils.getRetrofitInstance(context)
                .create(Service.class);
    }

    /**
     * Fetches the public ads and the current user's own ads.
     */
    public void get(ITApiCallback<List<ITClassifiedAd>> callback) {
        Call<List<ITClassifiedAd>> call = mService.get();
        call.enqueue(new ProxyCallback<>(callback));
    }

    /**
     * Fetches the ad categories.
     */
    public void getCategories(ITApiCallback<List<ITClassifiedAdCategory>> callback) {
        Call<List<ITClassifiedAdCategory>> call = mService.getCategories();
        call.enqueue(new ProxyCallback<>(callback));
    }

    /**
     * Publishes a new ad under the user's full name; the result is the created ad.
     */
    public void publish(ITUser user, ITClassifiedAd.Type type, ITClassifiedAdCategory category, String description, ITApiCallback<ITClassifiedAd> callback) {
        ITClassifiedAd ad = new ITClassifiedAd();
        ad.type = type;
        ad.category = category.key;
        ad.text = description;
        ad.publisherName = user.getFullName();
        Call<ITClassifiedAd> call = mService.publish(ad);
        call.enqueue(new ProxyCallback<>(callback));
    }

    /**
     * Hides or shows again one of the current user's ads.
     */
    public void updateVisibility(String adId, ITClassifiedAd.Visibility visibility, ITApiCallback<Void> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("visibility", visibility.name());
        Call<Void> call = mService.updateVisibility(adId, body);
        call.enqueue(new ProxyCallback<>(callback));
    }

    /**
     * Replies to an ad with the user's name, phone and e-mail.
     */
    public void reply(String adId, ITUser user, ITApiCallback<Void> callback) {
        ITClassifiedAdReply reply = new ITClassifiedAdReply();
        reply.contactName = user.getFullName();
        reply.contactPhone = user.getOnePhone();
        reply.contactEmail = user.email;
        Call<Void> call = mService.reply(adId, reply);
        call.enqueue(new ProxyCallback<>(callback));
    }

    /**
     * Withdraws the current user's reply to an ad.
     */
    public void cancelReply(String adId, ITApiCallback<Void> callback) {
        Call<Void> call = mService.cancelReply(adId);
        call.enqueue(new ProxyCallback<>(callback));
    }

    /**
     * Extends one of the current user's ads; the result holds its new expiration date.
     */
    public void renew(String adId, ITApiCallback<ITClassifiedAdExpiry> callback) {
        Call<ITClassifiedAdExpiry> call = mService.renew(adId);
        call.enqueue(new ProxyCallback<>(callback));
    }

    private interface Service {
        @GET("datahub/v1/classifieds")
        Call<List<ITClassifiedAd>> get();

        @GET("datahub/v1/classifieds/categories")
        Call<List<ITClassifiedAdCategory>> getCategories();

        @POST("datahub/v1/classifieds")
        Call<ITClassifiedAd> publish(@Body ITClassifiedAd ad);

        @PUT("datahub/v1/classifieds/{id}/visibility")
        Call<Void> updateVisibility(@Path("id") String id, @Body JsonObject body);

        @POST("datahub/v1/classifieds/{id}/replies")
        Call<Void> reply(@Path("id") String id, @Body ITClassifiedAdReply reply);

        @DELETE("datahub/v1/classifieds/{id}/replies/me")
        Call<Void> cancelReply(@Path("id") String id);

        @POST("datahub/v1/classifieds/{id}/renew")
        Call<ITClassifiedAdExpiry> renew(@Path("id") String id);
    }
}
