package eu.dalbetix.sdk.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.dalbetix.sdk.ITApp;
import eu.dalbetix.sdk.api.internal.RetrofitGzipInterceptor;
import eu.dalbetix.sdk.api.internal.RetrofitHeadersInterceptor;
import eu.dalbetix.sdk.model.ITTagList;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instances used by the API clients
 */
public final class ITRetrofitUtils {

    private static final String CONFIG_BASE_URL = "it_api_base_url";

    private ITRetrofitUtils() {}

    /**
     * Build a Retrofit instance for the API base URL of the configuration, sending the stored
     * access token
     *
     * @param context the context
     * @return a new Retrofit instance
     */
    public static Retrofit getRetrofitInstance(Context context) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.addInterceptor(new RetrofitGzipInterceptor());
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        okHttpClientBuilder.addInterceptor(loggingInterceptor);
        okHttpClientBuilder.addNetworkInterceptor(new RetrofitHeadersInterceptor(context));

        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .baseUrl(ITApp.getInstance(context).getConfig().getString(CONFIG_BASE_URL))
                .client(okHttpClientBuilder.build())
                .build();
    }

    /**
     * The Gson used for API calls
     *
     * @return a Gson that also reads {@link ITTagList}
     */
    public static Gson getGson() {
        return new GsonBuilder()
                .registerTypeAdapter(ITTagList.class, new ITTagList.Deserializer())
                .create();
    }
}
