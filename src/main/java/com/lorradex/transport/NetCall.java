package com.lorradex.transport;

/** A network call; its outcome goes to a Callback. */
public interface NetCall {
    interface Callback {
        void onResponse(NetResponse response, int code);

        void onError(NetResponse response, int code, String message);

        void onProgress(NetResponse response, int code);
    }
}
