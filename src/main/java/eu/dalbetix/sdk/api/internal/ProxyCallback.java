package eu.dalbetix.sdk.api.internal;

import android.text.TextUtils;
import android.util.Log;

import eu.dalbetix.sdk.api.ITApiCallback;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a Retrofit response to an {@link ITApiCallback}: the body for a 2xx status, else the
 * status and the error message; a transport failure is reported with the code -1
 *
 * @param <T> the result type
 */
public class ProxyCallback<T> implements Callback<T> {

    private final ITApiCallback<T> mCallback;

    /**
     * @param callback the callback to notify, may be null
     */
    public ProxyCallback(ITApiCallback<T> callback) {
        mCallback = callback;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (mCallback == null) {
            return;
        }
        if (response.isSuccessful()) {
            mCallback.onSuccess(response.body());
        } else {
            String message = null;
            try {
                message = response.errorBody().string();
            } catch (IOException e) {
                Log.w(getClass().getCanonicalName(), e);
            }
            if (TextUtils.isEmpty(message)) {
                message = response.message();
            }
            mCallback.onFailure(response.code(), message);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable error) {
        Log.w(getClass().getCanonicalName(), error);
        if (mCallback != null) {
            mCallback.onFailure(-1, error.getLocalizedMessage());
        }
    }
}
