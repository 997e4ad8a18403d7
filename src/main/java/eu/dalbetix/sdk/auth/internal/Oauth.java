package eu.dalbetix.sdk.auth.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import eu.dalbetix.sdk.ITApp;
import eu.dalbetix.sdk.api.ITRetrofitUtils;
import eu.dalbetix.sdk.internal.auth.ITPOauth;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Reads, refreshes and clears the OAuth tokens that {@link ITPOauth} stores
 */
public class Oauth {

    private static final String CONFIG_CLIENT_ID = "it_client_id";
    private static final String CONFIG_CLIENT_SECRET = "it_client_secret";
    private static final String CONFIG_BASE_URL = "it_auth_base_url";
    private static final String PREF_FILE_NAME = "IntentOauth.prefs";
    private static final String PREF_ACCESS_TOKEN = "access_token";
    private static final String PREF_REFRESH_TOKEN = "refresh_token";
    private static final String PREF_ACCESS_TOKEN_EXPIRY = "access_token_expiry";
    private static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";

    private final Context mContext;

    private Oauth(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Obtain an instance of {@link Oauth}
     *
     * @param context the context
     * @return an {@link Oauth} working on the application's stored tokens
     */
    public static Oauth getInstance(Context context) {
        return new Oauth(context);
    }

    /**
     * Whether an access token is stored and has not expired
     *
     * @return true if the stored access token can be used
     */
    public boolean hasValidAccessToken() {
        return !TextUtils.isEmpty(getAccessToken())
                && getPreferences().getLong(PREF_ACCESS_TOKEN_EXPIRY, 0) > System.currentTimeMillis();
    }

    /**
     * Get the stored access token
     *
     * @return the access token, empty if none
     */
    public String getAccessToken() {
        return getPreferences().getString(PREF_ACCESS_TOKEN, "");
    }

    /**
     * Get the stored refresh token
     *
     * @return the refresh token, empty if none
     */
    public String getRefreshToken() {
        return getPreferences().getString(PREF_REFRESH_TOKEN, "");
    }

    /**
     * Request a new access token with the stored refresh token, and store it
     *
     * @param callback the response callback
     */
    public void refreshToken(final Callback callback) {
        Log.d(getClass().getCanonicalName(), "Request new access token (refresh token)");

        ITApp app = ITApp.getInstance(mContext);
        Service service = ITRetrofitUtils.getRetrofitInstance(mContext).newBuilder()
                .baseUrl(app.getConfig().getString(CONFIG_BASE_URL))
                .build()
                .create(Service.class);
        Call<Info> call = service.refreshToken(GRANT_TYPE_REFRESH_TOKEN, getRefreshToken(),
                app.getConfig().getString(CONFIG_CLIENT_ID), app.getConfig().getString(CONFIG_CLIENT_SECRET));
        call.enqueue(new retrofit2.Callback<Info>() {
            @Override
            public void onResponse(Call<Info> call, Response<Info> response) {
                if (response.isSuccessful()) {
                    Info info = response.body();
                    ITPOauth itpOauth = ITPOauth.getInstance(mContext);
                    itpOauth.saveToken(itpOauth.getCurrentUser(), info.accessToken, info.refreshToken, info.expiresIn);
                    callback.onSuccess(info);
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<Info> call, Throwable error) {
                Log.w(Oauth.class.getCanonicalName(), error);
                // A status code of 0 marks a transport failure, as in ITPOauth
                callback.onFailure(0, error.getLocalizedMessage());
            }
        });
    }

    /**
     * Clear the stored tokens; the last logged user is kept
     */
    public void logout() {
        getPreferences().edit()
                .remove(PREF_ACCESS_TOKEN)
                .remove(PREF_REFRESH_TOKEN)
                .remove(PREF_ACCESS_TOKEN_EXPIRY)
                .apply();
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Result of a token request
     */
    public interface Callback {
        void onSuccess(Info info);

        void onFailure(int httpCode, String message);
    }

    /**
     * Token response of the OAuth server
     */
    public static class Info {
        @SerializedName("access_token")
        public String accessToken;

        @SerializedName("refresh_token")
        public String refreshToken;

        /**
         * Lifetime of the access token, in seconds
         */
        @SerializedName("expires_in")
        public long expiresIn;
    }

    private interface Service {

        @FormUrlEncoded
        @POST("/oauth/token")
        Call<Info> refreshToken(
                @Field("grant_type") String grantType,
                @Field("refresh_token") String refreshToken,
                @Field("client_id") String clientId,
                @Field("client_secret") String clientSecret);
    }
}
