/*
 * Adds "Accept-Encoding: gzip" to every request and, when the response is gzip-encoded, swaps its
 * body for one that inflates the bytes as they are read. Any other encoding passes through
 * unchanged.
 */
package eu.dalbetix.sdk.api.internal;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.GzipSource;
import okio.Okio;

/**
 * Asks for gzip-compressed responses and unzips them
 */
public class RetrofitGzipInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request().newBuilder()
                .header("Accept-Encoding", "gzip")
                .build());
        // The comparison ignores case; a missing header gives null, which never equals "gzip".
        if (!"gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
            return response;
        }
        ResponseBody body = response.body();
        // The length header no longer matches the inflated bytes, so it is dropped and -1 marks
        // the length as unknown.
        return response.newBuilder()
                .removeHeader("Content-Encoding")
                .removeHeader("Content-Length")
                .body(ResponseBody.create(body.contentType(), -1L, Okio.buffer(new GzipSource(body.source()))))
                .build();
    }
}
