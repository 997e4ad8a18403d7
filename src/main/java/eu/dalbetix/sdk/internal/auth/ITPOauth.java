/*
 * Requests OAuth tokens with the username and password grant and keeps the user, tokens and expiry
 * time in private shared preferences. getInstance lazily creates one process-wide instance, whose
 * constructor builds a Retrofit service from the configured base URL. requestToken posts the form
 * asynchronously and calls saveToken before notifying the caller. getCurrentUser reads back what
 * saveToken stored.
 */
package eu.dalbetix.sdk.internal.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.dalbetix.sdk.ITApp;
import eu.dalbetix.sdk.api.internal.RetrofitGzipInterceptor;
import eu.dalbetix.sdk.api.internal.RetrofitHeadersInterceptor;
import eu.dalbetix.sdk.auth.internal.Oauth;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Requests OAuth access tokens with the password grant and stores them
 */
public final class ITPOauth {

    private static final String CONFIG_CLIENT_ID = "it_client_id";
    private static final String CONFIG_CLIENT_SECRET = "it_client_secret";
    private static final String CONFIG_BASE_URL = "it_auth_base_url";
    /**
     * Name of the private preferences file and the keys saveToken writes under. getCurrentUser
     * reads the user key back.
     */
    private static final String PREF_FILE_NAME = "IntentOauth.prefs";
    private static final String PREF_CURRENT_USER = "current_user";
    private static final String PREF_ACCESS_TOKEN = "access_token";
    private static final String PREF_REFRESH_TOKEN = "refresh_token";
    private static final String PREF_ACCESS_TOKEN_EXPIRY = "access_token_expiry";
    private static final String DEFAULT_BASE_URL = "https://accounts.sdk.example";
    private static final String GRANT_TYPE_PASSWORD = "password";

    private static ITPOauth sInstance;

    private Context mContext;
    private ITApp mApp;
    private Service mService;

    /**
     * Runs once per process from getInstance, so the base URL and interceptors stay fixed for the
     * life of the instance. A base URL changed in the config later is not picked up.
     */
    private ITPOauth(Context context) {
        mApp = ITApp.getInstance(context);
        mContext = context;

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Application interceptors run in the order added, so the gzip interceptor sees each
        // request before the logger. The headers interceptor is a network interceptor and runs
        // once per network request, including redirects.
        okHttpClientBuilder.addInterceptor(new RetrofitGzipInterceptor());
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Bodies carry passwords, client secrets and tokens, so only basic request info is logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        okHttpClientBuilder.addInterceptor(loggingInterceptor);
        okHttpClientBuilder.addNetworkInterceptor(new RetrofitHeadersInterceptor(context));

        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(getBaseUrl())
                .client(okHttpClientBuilder.build())
                .build();

        mService = retrofit.create(Service.class);
    }

    /**
     * Obtain an instance of {@link ITPOauth}
     *
     * @param context the context
     * @return the unique {@link ITPOauth} instance
     */
    public static ITPOauth getInstance(Context context) {
        // The class lock ensures concurrent first calls create a single instance. Only the context
        // from that first call is kept; later contexts are ignored.
        synchronized (ITPOauth.class) {
            if (sInstance == null) {
                sInstance = new ITPOauth(context);
            }
        }

        return sInstance;
    }

    /**
     * Request a new access token
     *
     * @param username the username
     * @param password the user's password
     * @param callback the response callback
     */
    public void requestToken(final String username, String password, final Oauth.Callback callback) {
        Log.d(getClass().getCanonicalName(), "Request new access token (password)");

        Call<Oauth.Info> call = mService.requestToken(GRANT_TYPE_PASSWORD, username, password, getClientId(), getClientSecret());
        call.enqueue(new Callback<Oauth.Info>() {
            @Override
            public void onResponse(Call<Oauth.Info> call, Response<Oauth.Info> response) {
                // isSuccessful holds only for codes 200 to 299. Any other status takes the else
                // branch, which passes the code and reason phrase to the callback.
                if (response.isSuccessful()) {
                    // Save the new access token and expiration date
                    Oauth.Info tokenInfo = response.body();
                    // saveToken runs before the callback, so code in onSuccess already sees the
                    // new user through getCurrentUser.
                    saveToken(username, tokenInfo.accessToken, tokenInfo.refreshToken, tokenInfo.expiresIn);
                    if (callback != null) {
                        callback.onSuccess(tokenInfo);
                    }
                } else {
                    // API error, report error to user
                    try {
                        // Reading the error body can throw IOException. In that case the reason
                        // phrase is logged instead, and the body cannot be read again.
                        Log.e(ITPOauth.class.getCanonicalName(), response.errorBody().string());
                    } catch (IOException e) {
                        Log.e(ITPOauth.class.getCanonicalName(), response.message());
                    }

                    if (callback != null) {
                        callback.onFailure(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<Oauth.Info> call, Throwable error) {
                Log.w(ITPOauth.class.getCanonicalName(), error);
                if (callback != null) {
                    // Transport failures such as a timeout carry no HTTP status, so 0 stands in as
                    // the status code.
                    callback.onFailure(0, error.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Get the last logged user
     *
     * @return the last logged user
     */
    public String getCurrentUser() {
        return mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
                .getString(PREF_CURRENT_USER, "");
    }

    private String getBaseUrl() {
        // baseUrl stays null when there is no app instance, so that case falls through to
        // DEFAULT_BASE_URL just like an empty config value.
        String baseUrl = null;
        if (mApp != null) {
            baseUrl = mApp.getConfig().getString(CONFIG_BASE_URL);
        }
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = DEFAULT_BASE_URL;
        }
        return baseUrl;
    }

    private String getClientId() {
        return mApp.getConfig().getString(CONFIG_CLIENT_ID);
    }

    private String getClientSecret() {
        return mApp.getConfig().getString(CONFIG_CLIENT_SECRET);
    }

    public void saveToken(String username, String accessToken, String refreshToken, long expiryInSeconds) {
        // Empty values are logged as cleared but are still written below, so passing empty tokens
        // overwrites the stored ones.
        if (TextUtils.isEmpty(accessToken)) {
            Log.d(getClass().getCanonicalName(), "Cleared access token");
        } else {
            Log.d(getClass().getCanonicalName(), "Saved access token, expires in " + expiryInSeconds + " seconds");
        }

        if (TextUtils.isEmpty(refreshToken)) {
            Log.d(getClass().getCanonicalName(), "Cleared refresh token");
        } else {
            Log.d(getClass().getCanonicalName(), "Saved refresh token");
        }

        // For an expiresIn of 3600 this gives now plus 3,540,000 ms. A lifetime under 60 seconds
        // yields a timestamp already in the past.
        final long expiryTimestamp = System.currentTimeMillis() + (expiryInSeconds - 60) * 1000L; // Expire 1 minute before actual expiration to refresh our token

        // apply updates the preferences in memory at once and writes to disk in the background, so
        // a following getCurrentUser sees the new user.
        mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(PREF_CURRENT_USER, username)
                .putString(PREF_ACCESS_TOKEN, accessToken)
                .putString(PREF_REFRESH_TOKEN, refreshToken)
                .putLong(PREF_ACCESS_TOKEN_EXPIRY, expiryTimestamp)
                .apply();
    }

    // Retrofit service interface definition

    private interface Service {

        /**
         * The fields are sent as a form-urlencoded body. The leading slash makes the path
         * absolute, so any path in the base URL is replaced.
         */
        @FormUrlEncoded
        @POST("/oauth/token")
        Call<Oauth.Info> requestToken(
                @Field("grant_type") String grantType,
                @Field("username") String username,
                @Field("password") String password,
                @Field("client_id") String clientId,
                @Field("client_secret") String clientSecret);
    }
}
