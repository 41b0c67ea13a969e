/*
 * Static shortcuts that fetch the request factory from the "net" service on every call and return
 * request builders. Each helper layers one more setting on another: a builder for a URL, then a
 * method code, then defaults, a parameter, or an immediate build.
 */
package com.lorradex.request;

import com.lorradex.annotation.ComponentId;
import com.lorradex.http.HttpRequest;
import com.lorradex.http.RequestBuilder;
import com.lorradex.network.NetworkService;
import com.lorradex.service.ServiceManager;

@ComponentId(id = {0, 1, 728, 42})
public class NetAdFacade {
    private static RequestBuilder getNetRequest(int id) {
        // The "net" service must be registered and be a NetworkService, or this cast or call
        // throws.
        return ((NetworkService) ServiceManager.getService("net")).getRequestFactory().create(id);
    }

    public static RequestBuilder getRequestBuilder(String url) {
        return ((NetworkService) ServiceManager.getService("net")).getRequestFactory().create(url);
    }

    public static RequestBuilder getSingleRequest(String tag) {
        // The argument reaches the factory as a URL, exactly as in getRequestBuilder.
        return getRequestBuilder(tag).setMethod(1);
    }

    public static RequestBuilder getSingleRequestWithDefaults(String url) {
        return getSingleRequest(url).withDefaults();
    }

    public static RequestBuilder getDefaultRequest() {
        return getNetRequest(2);
    }

    public static RequestBuilder getDoubleRequest(String url) {
        return getRequestBuilder(url).setMethod(2);
    }

    public static RequestBuilder getRequestWithParams(String url, String key, String value) {
        return getRequestBuilder(url).setMethod(3).addParam(key, value);
    }

    public static HttpRequest getDataRequest(String url) {
        return getSingleRequest(url).build();
    }
}
