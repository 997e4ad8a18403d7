/*
 * Shows the current weather for the device's coarse location. The Play Services client is built in
 * onActivityCreated, connected in onStart and disconnected in onStop. On connect, the fragment
 * checks or requests coarse-location permission and then asks for location updates. The first fix
 * cancels the updates and requests the weather with the configured API key. Incomplete or failed
 * responses are retried every 5 seconds, but only while the fragment is added and the started flag
 * is set.
 */
package eu.dalbetix.app.portal.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.util.WeatherAPI;
import eu.dalbetix.sdk.api.ITApiCallback;

public class DashboardWeatherFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * The request code ties the permission result in onRequestPermissionsResult to this request.
     */
    private static final int REQUEST_USER_LOCATION = 0;

    /**
     * The delay in milliseconds (5 seconds) before a weather request is retried.
     */
    private static final int RETRY_INTERVAL = 5000;

    /**
     * True between onStart and onStop. Delayed retries check it so that none run once the fragment
     * has stopped.
     */
    private boolean mRequestCurrentWeather;

    private GoogleApiClient mGoogleApiClient;

    private TextView mEmptyTextView;
    private TextView mDescriptionTextView;
    private TextView mIconTextView;
    private TextView mLocationTextView;
    private TextView mTemperatureTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard_weather, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mEmptyTextView = (TextView) view.findViewById(R.id.weather_text_empty);
        mIconTextView = (TextView) view.findViewById(R.id.weather_text_icon);
        mLocationTextView = (TextView) view.findViewById(R.id.weather_text_location);
        mTemperatureTextView = (TextView) view.findViewById(R.id.weather_text_temperature);
        mDescriptionTextView = (TextView) view.findViewById(R.id.weather_text_description);

        mEmptyTextView.setText(R.string.loading);

        mIconTextView.setTypeface(WeatherAPI.getTypeface(getContext()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The client is built once per activity creation, but connect and disconnect follow each
        // start and stop.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        mGoogleApiClient.connect();
        // The flag is set on every start, so retries resume when the fragment becomes visible
        // again.
        mRequestCurrentWeather = true;
    }

    @Override
    public void onStop() {
        // The flag is cleared before disconnecting, so a retry that is already posted finds it
        // false and stops.
        mRequestCurrentWeather = false;
        mGoogleApiClient.disconnect();

        super.onStop();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // onConnected fires again after each reconnect, so permission and location are checked on
        // every start.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getCurrentPlace();
        } else {
            // Requested through the fragment, so that the activity hands the result to it.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_USER_LOCATION);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {}

    /**
     * A failed connection only shows the no-location message. No later connect is attempted until
     * the next onStart.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        mEmptyTextView.setText(R.string.weather_no_location);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty result array can come from a cancelled request, and it is ignored rather than
        // treated as a denial.
        if (requestCode == REQUEST_USER_LOCATION && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getCurrentPlace();
            } else {
                mEmptyTextView.setText(R.string.weather_no_location);
            }
        }
    }

    /**
     * Permission is checked again here because this path is also reached from the permission
     * result. Without it, no updates are requested and the no-location message is shown.
     */
    private void getCurrentPlace() {
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            final LocationRequest locationRequest = new LocationRequest();
            // Balanced accuracy is enough for weather and matches the coarse permission.
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            LocationServices.FusedLocationApi
                    .requestLocationUpdates(mGoogleApiClient, locationRequest, this);
        } else {
            mEmptyTextView.setText(R.string.weather_no_location);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates are removed after the first usable fix, so only one weather lookup starts per
        // connection.
        if (location != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            requestCurrentWeather(location, false);
        }
    }

    private void requestCurrentWeather(final Location location, final boolean forceRequest) {
        // The API key is read from the application config on every call, retries included.
        final String apiKey = ((App) getActivity().getApplication()).getConfig()
                .getString("openweathermap_api_key");
        WeatherAPI.getCurrentWeather(location.getLatitude(),
                location.getLongitude(), forceRequest, apiKey,
                new ITApiCallback<WeatherAPI.Result>() {
                    @Override
                    public void onSuccess(@Nullable WeatherAPI.Result result) {
                        if (isAdded()) {
                            // A response without a first weather entry counts as incomplete and is
                            // retried instead of being shown.
                            if (result != null && result.weather != null && result.weather[0] != null) {
                                mEmptyTextView.setVisibility(View.GONE);
                                mDescriptionTextView.setText(result.weather[0].description);
                                mIconTextView.setText(WeatherAPI.getIconLabel(getContext(), result.weather[0].icon));
                                mLocationTextView.setText(result.name);
                                // The temperature is rounded to a whole number before formatting,
                                // so for example 21.6 is shown as 22.
                                mTemperatureTextView.setText(getString(R.string.weather_temp, Math.round(result.main.temp)));
                            } else {
                                // A retry reuses the same location and force flag, so it keeps the
                                // original coordinates.
                                requestCurrentWeatherDelayed(location, forceRequest, RETRY_INTERVAL);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int httpCode, String message) {
                        if (isAdded()) {
                            // The failure message stays visible until a retry succeeds and hides
                            // the empty-state text.
                            mEmptyTextView.setText(R.string.weather_no_location);
                            requestCurrentWeatherDelayed(location, forceRequest, RETRY_INTERVAL);
                        }
                    }
                });
    }

    private void requestCurrentWeatherDelayed(final Location location, final boolean forceRequest,
                                              long delayMillis) {
        // Each retry posts a new delayed runnable. Nothing cancels it, so the checks inside decide
        // whether it runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both checks are needed: isAdded guards against a detached fragment, and the flag
                // against a stopped one.
                if (isAdded() && mRequestCurrentWeather) {
                    requestCurrentWeather(location, forceRequest);
                }
            }
        }, delayMillis);
    }

}
