package eu.dalbetix.sdk.api;

import android.content.Context;

import eu.dalbetix.sdk.api.internal.ProxyCallback;
import eu.dalbetix.sdk.model.ITContact;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Client of the contacts: the public ones and the current user's private ones
 */
public class ITContactApi {

    private Service mService;

    public ITContactApi(Context context) {
        mService = ITRetrofitUtils.getRetrofitInstance(context)
                .create(Service.class);
    }

    /**
     * Fetches the public contacts and the current user's private contacts.
     */
    public void get(ITApiCallback<List<ITContact>> callback) {
        Call<List<ITContact>> call = mService.get();
        call.enqueue(new ProxyCallback<>(callback));
    }

    /**
     * Adds a private contact for the current user.
     */
    public void add(String name, String number, ITApiCallback<Void> callback) {
        ITContact contact = new ITContact();
        contact.name = name;
        contact.number = number;
        Call<Void> call = mService.add(contact);
        call.enqueue(new ProxyCallback<>(callback));
    }

    /**
     * Deletes one of the current user's private contacts, found by its name and number.
     */
    public void delete(String name, String number, ITApiCallback<Void> callback) {
        Call<Void> call = mService.delete(name, number);
        call.enqueue(new ProxyCallback<>(callback));
    }

    private interface Service {
        @GET("datahub/v1/contacts")
        Call<List<ITContact>> get();

        @POST("datahub/v1/contacts")
        Call<Void> add(@Body ITContact contact);

        @DELETE("datahub/v1/contacts")
        Call<Void> delete(@Query("name") String name, @Query("number") String number);
    }
}
