package eu.dalbetix.app.portal.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import eu.dalbetix.sdk.ITApp;
import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.internal.ProxyCallback;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Defines the methods to access OpenWeatherMap API.
 */
public class WeatherAPI {

    /**
     * Prefix for the string resources that hold labels for weather icon codes.
     */
    private static final String ICON_PREFIX = "weather_";

    private static final String FONT = "fonts/weather.ttf";

    private static Service sService;

    private static Typeface sTypeface;

    /**
     * Shared by all callers and not synchronized; it is stored only when a request is actually
     * sent.
     */
    private static long sLastRequestTime;

    /**
     * Service to retrieve the current weather conditions around the given location.
     * Requests are throttled to one every 5 minutes unless forced.
     * @param lat       the position latitude
     * @param lon       the position longitude
     * @param force     whether to request even if the last request is recent
     * @param appId     the OpenWeatherMap API identifier
     * @param callback  the callback that will be called with the response
     */
    public static void getCurrentWeather(double lat, double lon, boolean force, String appId,
            ITApiCallback<Result> callback) {
        // Only checked when assertions are enabled, which is normally not the case on Android at
        // runtime.
        assert callback != null;
        long now = System.currentTimeMillis();
        // 5 * 60 * 1000 = 300000 ms, so without force a call within five minutes of the last sent
        // request does nothing and the callback is never invoked.
        if (force || now - sLastRequestTime > 5 * 60 * 1000) {
            // Descriptions come back in the device's language.
            getServiceInstance().getCurrentWeather(lat, lon, Locale.getDefault().getLanguage(),
                    appId).enqueue(new ProxyCallback<>(callback));
            // The time is recorded when the request is queued, so a failed request still blocks
            // the next one for five minutes.
            sLastRequestTime = now;
        }
    }

    /**
     * Returns the label of the weather icon.
     *
     * @param context the application context
     * @param iconCode the weather icon code
     * @return the label or {@code null} if the icon code is not known of the app
     */
    public static String getIconLabel(Context context, String iconCode) {
        // An empty or null code returns null without looking up a resource.
        if (!TextUtils.isEmpty(iconCode)) {
            String iconName = ICON_PREFIX + iconCode;
            int resId = context.getResources().getIdentifier(iconName, "string",
                    context.getPackageName());

            if (resId > 0) {
                return context.getString(resId);
            }
        }

        return null;
    }

    /**
     * Lazily builds one Retrofit service and reuses it for every call.
     */
    private static Service getServiceInstance() {
        if (sService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ITApp.getInstance().getConfig().getString("weather_base_url", "https://api.openweathermap.org"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            sService = retrofit.create(Service.class);
        }
        return sService;
    }

    /**
     * Returns the weather font
     *
     * @param context the context
     * @return the weather font
     */
    public static Typeface getTypeface(Context context) {
        // Loaded once and cached, so the asset is read only on first use.
        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(context.getAssets(), FONT);
        }
        return sTypeface;
    }

    private interface Service {
        /**
         * Fixed query parameters ask for accurate matching and metric units, so temp is in degrees
         * Celsius.
         */
        @GET("/data/2.5/weather?type=accurate&units=metric")
        Call<Result> getCurrentWeather(
                @Query("lat") double latitude,
                @Query("lon") double longitude,
                @Query("lang") String lang,
                @Query("appid") String appId);
    }

    /**
     * Gson maps the JSON fields by name, so these field names must match the response keys.
     */
    public class Result {

        public Main main;
        public String name;
        public Weather[] weather;

        public class Main {
            public double temp;
        }

        public class Weather {
            public String description;
            public String icon;
        }
    }
}
