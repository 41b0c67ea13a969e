/*
 * Builds a show event from a material as type 1, merges in the caller's params, then sets event,
 * code_id and source. It uploads the event through EventUploader, and the callback only closes the
 * response.
 */
package com.lorradex.report;

import com.lorradex.event.EventParams;
import com.lorradex.model.MaterialMeta;
import com.lorradex.model.MaterialUtils;
import com.lorradex.transport.NetCall;
import com.lorradex.transport.NetResponse;
import com.lorradex.upload.EventUploader;

import java.util.Map;

/** Uploads an ad's show event: its material, code id, params and the screen that showed it. */
public class EventReporter {
    public static void reportShow(MaterialMeta material, String codeId, Map<String, Object> params, String source) {
        EventParams event = MaterialUtils.createEventParams(1, material);
        // The fixed keys are put after params, so they override any caller entry with the same
        // name.
        event.putAll(params);
        event.put("event", "show");
        event.put("code_id", codeId);
        event.put("source", source);
        EventUploader.upload(event, new NetCall.Callback() {
            @Override
            public void onResponse(NetResponse response, int code) {
                // Closing frees the connection.
                response.close();
            }

            @Override
            public void onError(NetResponse response, int code, String message) {
                // A failed call comes with no OkHttp response, and close then does nothing.
                response.close();
            }

            @Override
            public void onProgress(NetResponse response, int code) {
            }
        });
    }
}
