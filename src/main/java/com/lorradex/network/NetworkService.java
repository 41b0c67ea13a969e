package com.lorradex.network;

import com.lorradex.http.RequestBuilder;

/** The "net" service: makes request builders for a URL, or for a request method alone. */
public class NetworkService {
    private final RequestFactory factory = new RequestFactory();

    public RequestFactory getRequestFactory() {
        return factory;
    }

    public static class RequestFactory {
        public RequestBuilder create(int method) {
            return new RequestBuilder(null).setMethod(method);
        }

        public RequestBuilder create(String url) {
            return new RequestBuilder(url);
        }
    }
}
