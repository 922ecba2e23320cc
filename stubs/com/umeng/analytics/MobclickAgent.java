/*
 * Stand-in for Umeng's analytics SDK (com.umeng.umsdk:common; the served jars carry no stack map frames, they are
 * made for dex, so the JVM refuses to load them): an event is logged (tag "MobclickAgent") and sent to the analytics
 * service (http://ulogs.umeng.com/unify_logs) as one JSON line {"id","params"}, in the background.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MobclickAgent {
    private static final OkHttpClient client = new OkHttpClient();

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        Log.i("MobclickAgent", eventId + " " + params);
        JsonObject event = new JsonObject();
        event.addProperty("id", eventId);
        event.add("params", new Gson().toJsonTree(params));
        Request request = new Request.Builder().url("http://ulogs.umeng.com/unify_logs")
                .post(RequestBody.create(MediaType.parse("application/json"), event.toString())).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
