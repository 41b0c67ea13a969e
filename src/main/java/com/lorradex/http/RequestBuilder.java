package com.lorradex.http;

import com.lorradex.config.SdkConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds an HttpRequest: URL, method and parameters in the order added. */
public class RequestBuilder {
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private int method;

    public RequestBuilder(String url) {
        this.url = url;
    }

    public RequestBuilder setMethod(int method) {
        this.method = method;
        return this;
    }

    // The parameters every SDK request carries.
    public RequestBuilder withDefaults() {
        return addParam("sdk_version", SdkConfig.versionName);
    }

    public RequestBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public HttpRequest build() {
        return new HttpRequest(url, method, params);
    }
}
