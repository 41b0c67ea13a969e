package com.lorradex.pool;

import com.lorradex.request.RequestRecord;

/** An ad in the pool, with the request that brought it. */
public class PooledAd {
    private final RequestRecord request;

    public PooledAd(RequestRecord request) {
        this.request = request;
    }

    public RequestRecord getRequest() {
        return request;
    }
}
