/*
 * Sends an event asynchronously with one shared OkHttp client. Each param becomes a form field,
 * and the request goes to the domain plus "event". The outcome reaches the NetCall callback on
 * OkHttp's thread.
 */
package com.lorradex.upload;

import com.lorradex.device.DeviceInfo;
import com.lorradex.event.EventParams;
import com.lorradex.transport.NetCall;
import com.lorradex.transport.NetResponse;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Posts an event as a form to DeviceInfo's domain (a base URL) + "event"; the outcome goes to the callback. */
public class EventUploader {
    private static final OkHttpClient client = new OkHttpClient();

    public static void upload(EventParams params, NetCall.Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        // Values become text through String.valueOf, so a null value is sent as "null".
        for (Map.Entry<String, Object> e : params.entrySet()) form.add(e.getKey(), String.valueOf(e.getValue()));
        Request request;
        try {
            request = new Request.Builder().url(DeviceInfo.getDomain() + "event").post(form.build()).build();
        } catch (IllegalArgumentException e) {
            // Request.Builder.url throws IllegalArgumentException on a malformed URL. The callback
            // then gets code -1 with no response, and nothing is sent.
            callback.onError(new NetResponse(null), -1, e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(new NetResponse(null), -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Every HTTP status, 404 included, arrives here, and the callback must close the
                // response.
                callback.onResponse(new NetResponse(response), response.code());
            }
        });
    }
}
