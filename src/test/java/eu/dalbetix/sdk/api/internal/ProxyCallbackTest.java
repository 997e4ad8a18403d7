package eu.dalbetix.sdk.api.internal;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import eu.dalbetix.sdk.api.ITApiCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProxyCallbackTest {

    private final List<String> mCalls = new ArrayList<>();

    private final ProxyCallback<String> mProxy = new ProxyCallback<>(new ITApiCallback<String>() {
        @Override
        public void onSuccess(String result) {
            mCalls.add("success " + result);
        }

        @Override
        public void onFailure(int statusCode, String message) {
            mCalls.add(statusCode + " " + message);
        }
    });

    @Test
    public void statusCodesAreHandedOn() {
        mProxy.onResponse(null, Response.success("body"));
        mProxy.onResponse(null, Response.<String>success(204, null));
        mProxy.onResponse(null, Response.<String>error(404, ResponseBody.create(MediaType.parse("text/plain"), "no such ad")));
        mProxy.onFailure(null, new IOException("offline"));

        assertEquals("success body", mCalls.get(0));
        assertEquals("success null", mCalls.get(1));
        assertEquals("404 no such ad", mCalls.get(2));
        assertEquals("-1 offline", mCalls.get(3));
    }

    @Test
    public void nullCallbackIsAccepted() {
        ProxyCallback<String> proxy = new ProxyCallback<>(null);
        proxy.onResponse(null, Response.success("body"));
        proxy.onResponse(null, Response.<String>error(500, ResponseBody.create(null, "")));
        proxy.onFailure(null, new IOException("offline"));
    }
}
