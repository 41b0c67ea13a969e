package com.lorradex.transport;

import okhttp3.Response;

/** The answer to a network call (none when the call failed). */
public class NetResponse {
    public final Response response;

    public NetResponse(Response response) {
        this.response = response;
    }

    // Lets go of the body unread.
    public void release() {
        if (response != null && response.body() != null) response.body().close();
    }

    public void close() {
        if (response != null) response.close();
    }
}
