/*
 * Rebuilds every outgoing request with "Accept: application/json" and, if Oauth holds a non-empty
 * access token, an "Authorization: Bearer" header. header() replaces any value already set under
 * that name.
 */
package eu.dalbetix.sdk.api.internal;

import android.content.Context;
import android.text.TextUtils;

import eu.dalbetix.sdk.auth.internal.Oauth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the JSON Accept header and, when one is stored, the OAuth access token as a bearer token
 */
public class RetrofitHeadersInterceptor implements Interceptor {

    private final Context mContext;

    public RetrofitHeadersInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder()
                .header("Accept", "application/json");
        // The token is read from preferences on each request, so a refreshed or cleared token
        // applies to the next call without rebuilding the client.
        String accessToken = Oauth.getInstance(mContext).getAccessToken();
        // getAccessToken returns an empty string when none is stored, and then the header is left
        // out; the token's expiry is not checked here.
        if (!TextUtils.isEmpty(accessToken)) {
            requestBuilder.header("Authorization", "Bearer " + accessToken);
        }
        return chain.proceed(requestBuilder.build());
    }
}
