/*
 * Wraps the data hub's subscription and device-registration endpoints as asynchronous calls. Each
 * public method turns its arguments into path, query or body values and builds a call on the
 * Retrofit service made in the constructor. It then enqueues that call with a ProxyCallback
 * wrapping the caller's ITApiCallback. Push subscriptions and device registration send a PushToken
 * marked ANDROID. E-mail subscriptions send the address in a JSON body to subscribe and as a query
 * parameter to unsubscribe.
 */
package eu.dalbetix.sdk.api;

import android.content.Context;

import com.google.gson.JsonObject;

import eu.dalbetix.sdk.api.internal.ProxyCallback;
import eu.dalbetix.sdk.model.ITSubscription;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Client of the notification subscriptions (push and e-mail) and of the device registration
 */
public class ITNotificationApi {

    private Service mService;

    public ITNotificationApi(Context context) {
        // Retrofit generates the Service implementation from the annotated private interface
        // below, using the base URL and interceptors that ITRetrofitUtils sets up.
        mService = ITRetrofitUtils.getRetrofitInstance(context)
                .create(Service.class);
    }

    /**
     * Fetches the current user's subscriptions, one per category.
     */
    public void get(ITSubscription.Category[] categories, ITApiCallback<List<ITSubscription>> callback) {
        // A null array throws NullPointerException here; an empty one yields no categories values
        // in the query.
        String[] names = new String[categories.length];
        for (int i = 0; i < categories.length; i++) {
            names[i] = categories[i].name();
        }
        Call<List<ITSubscription>> call = mService.get(names);
        // The request runs asynchronously and the method returns at once; the outcome reaches the
        // caller only through the callback.
        call.enqueue(new ProxyCallback<>(callback));
    }

    /**
     * Subscribes this device to the push notifications of a category.
     */
    public void subscribeToGcmPushNotifications(ITSubscription.Category category, String instanceId, String gcmToken, ITApiCallback<Void> callback) {
        // The instanceId sent here is the value that unsubscribeFromGcmPushNotifications later
        // puts in the deviceId path segment.
        Call<Void> call = mService.subscribePush(category.toString(),
                new ITSubscription.PushToken(ITSubscription.Platform.ANDROID, instanceId, gcmToken));
        call.enqueue(new ProxyCallback<>(callback));
    }

    /**
     * Unsubscribes this device from the push notifications of a category.
     */
    public void unsubscribeFromGcmPushNotifications(ITSubscription.Category category, String instanceId, ITApiCallback<Void> callback) {
        Call<Void> call = mService.unsubscribePush(category.toString(), instanceId);
        call.enqueue(new ProxyCallback<>(callback));
    }

    /**
     * Subscribes an e-mail address to the notifications of a category.
     */
    public void subscribeToEmailNotifications(ITSubscription.Category category, String email, ITApiCallback<Void> callback) {
        JsonObject body = new JsonObject();
        // The body is a one-field JSON object, for example {"email":"a@b"}.
        body.addProperty("email", email);
        Call<Void> call = mService.subscribeEmail(category.toString(), body);
        call.enqueue(new ProxyCallback<>(callback));
    }

    /**
     * Unsubscribes an e-mail address from the notifications of a category.
     */
    public void unsubscribeFromEmailNotifications(ITSubscription.Category category, String email, ITApiCallback<Void> callback) {
        // Unsubscribing passes the address as a query parameter because this DELETE has no body.
        Call<Void> call = mService.unsubscribeEmail(category.toString(), email);
        call.enqueue(new ProxyCallback<>(callback));
    }

    /**
     * Registers the push token of this device.
     */
    public void registerGcmToken(String deviceId, String token, ITApiCallback<Void> callback) {
        // deviceId is used twice: as the path segment and in the PushToken's slot that holds the
        // instanceId when subscribing.
        Call<Void> call = mService.registerDevice(deviceId,
                new ITSubscription.PushToken(ITSubscription.Platform.ANDROID, deviceId, token));
        call.enqueue(new ProxyCallback<>(callback));
    }

    private interface Service {
        @GET("datahub/v1/subscriptions")
        Call<List<ITSubscription>> get(@Query("categories") String[] categories);

        @PUT("datahub/v1/subscriptions/{category}/push")
        Call<Void> subscribePush(@Path("category") String category, @Body ITSubscription.PushToken pushToken);

        @DELETE("datahub/v1/subscriptions/{category}/push/{deviceId}")
        Call<Void> unsubscribePush(@Path("category") String category, @Path("deviceId") String deviceId);

        @PUT("datahub/v1/subscriptions/{category}/emails")
        Call<Void> subscribeEmail(@Path("category") String category, @Body JsonObject body);

        @DELETE("datahub/v1/subscriptions/{category}/emails")
        Call<Void> unsubscribeEmail(@Path("category") String category, @Query("email") String email);

        @PUT("datahub/v1/devices/{deviceId}")
        Call<Void> registerDevice(@Path("deviceId") String deviceId, @Body ITSubscription.PushToken pushToken);
    }
}
