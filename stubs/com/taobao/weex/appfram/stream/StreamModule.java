/*
 * Stand-in for the Weex Android SDK's built-in "stream" module (not served): fetch({method, url, headers, body,
 * type}, callback) makes the page's HTTP request (through the JVM's HTTP proxy settings) and answers the page on the
 * main thread with {status, ok, statusText, data} ("json" type: data parsed).
 */
package com.taobao.weex.appfram.stream;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StreamModule extends WXModule {

    @JSMethod
    public void fetch(String optionsJson, final JSCallback callback) {
        final JsonObject options = JsonParser.parseString(optionsJson).getAsJsonObject();
        new Thread(() -> {
            Map<String, Object> resp = new HashMap<>();
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(options.get("url").getAsString()).openConnection();
                conn.setRequestMethod(options.has("method") ? options.get("method").getAsString() : "GET");
                if (options.has("headers")) {
                    options.getAsJsonObject("headers").entrySet().forEach(h -> conn.setRequestProperty(h.getKey(), h.getValue().getAsString()));
                }
                if (options.has("body")) {
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(options.get("body").getAsString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = conn.getResponseCode();
                InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                boolean json = options.has("type") && "json".equals(options.get("type").getAsString());
                resp.put("status", status);
                resp.put("ok", status >= 200 && status < 300);
                // Weex's fetch also answers the page with the response headers and honours a
                // timeout option; this stub gives only status, ok, statusText and data, and
                // ignores any timeout.
                resp.put("statusText", conn.getResponseMessage());
                resp.put("data", json && !body.isEmpty() ? JsonParser.parseString(body) : body);
            } catch (Exception e) {
                resp.put("status", -1);
                resp.put("ok", false);
                resp.put("statusText", String.valueOf(e));
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.invoke(resp));
        }, "weex-stream").start();
    }
}
