/*
 * Sends HTTP requests with OkHttp and delivers the results through Callback. Each public method
 * builds a Request.Builder through request, and execute then enqueues it on OkHttp's threads. On
 * those threads, non-2xx responses are turned into errors and parseNetworkResponse runs. Every
 * onResponse and onError is posted to the main thread through mainHandler.
 */
package com.dranonex.framework.manager.impl;

import android.os.Handler;
import android.os.Looper;

import com.dranonex.framework.http.okhttp.callback.Callback;
import com.dranonex.framework.http.okhttp.callback.FileCallBack;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求（OkHttp，遵从JVM的代理设置）
 */
public class AxiosManager {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One shared client. Clients with a per-request timeout come from newBuilder, which shares its
     * connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void get(String url, Map<String, String> params, Map<String, String> headers, Callback callback,
                    Object tag, long timeout) {
        // HttpUrl.parse returns null for an unparseable URL, and that is reported through onError
        // with a null call instead of throwing.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            fail(callback, null, new IllegalArgumentException("bad url: " + url));
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        execute(request(headers, tag).url(builder.build()).get(), callback, timeout);
    }

    public void put(String url, String body, Map<String, String> headers, Callback callback, Object tag, long timeout) {
        // Request.Builder.url(String) throws IllegalArgumentException here, on the caller's
        // thread, for an invalid URL; unlike get, that is not routed to onError.
        execute(request(headers, tag).url(url).put(RequestBody.create(JSON, body)), callback, timeout);
    }

    public void post(String url, String body, Map<String, String> headers, Callback callback, Object tag, long timeout) {
        execute(request(headers, tag).url(url).post(RequestBody.create(JSON, body)), callback, timeout);
    }

    public void download(String url, FileCallBack callback) {
        // Takes no headers or tag and uses the shared client's default timeouts; a FileCallBack is
        // a Callback.
        execute(request(null, null).url(url).get(), callback, 0);
    }

    private static Request.Builder request(Map<String, String> headers, Object tag) {
        Request.Builder builder = new Request.Builder().tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        return builder;
    }

    // parseNetworkResponse在工作线程上执行，onError/onResponse回到主线程
    @SuppressWarnings("unchecked")
    private void execute(Request.Builder builder, final Callback callback, long timeout) {
        // A timeout of 0 or less keeps the shared client's defaults. A positive value in
        // milliseconds applies to connect, read and write, so 5000 gives 5 seconds each.
        OkHttpClient c = timeout <= 0 ? client : client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        Request request;
        try {
            // build throws IllegalStateException when no URL was set; that is reported through
            // onError instead.
            request = builder.build();
        } catch (Exception e) {
            fail(callback, null, e);
            return;
        }
        c.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Called for network failures, timeouts and cancellation.
                fail(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status, such as 404, becomes an IOException with the status code
                    // in its message and goes to onError.
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response code is " + response.code());
                    }
                    // Parsing runs on OkHttp's thread, and only the parsed object is posted to the
                    // main thread.
                    final Object o = callback.parseNetworkResponse(response, 0);
                    mainHandler.post(() -> callback.onResponse(o, 0));
                } catch (Exception e) {
                    fail(callback, call, e);
                } finally {
                    // The response is closed when onResponse returns, so parseNetworkResponse must
                    // finish reading the body before returning.
                    response.close();
                }
            }
        });
    }

    private void fail(final Callback callback, final Call call, final Exception e) {
        // Every error reaches the main thread; call is null when the request was never enqueued.
        mainHandler.post(() -> callback.onError(call, e, 0));
    }
}
