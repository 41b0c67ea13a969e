/*
 * Immutable result of RequestBuilder.build. The constructor copies the parameters into a new
 * LinkedHashMap and wraps it read-only, so later changes to the builder do not reach a built
 * request and insertion order is kept.
 */
package com.lorradex.http;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A built request: URL, method and parameters. */
public class HttpRequest {
    public final String url;
    public final int method;
    public final Map<String, String> params;

    public HttpRequest(String url, int method, Map<String, String> params) {
        this.url = url;
        this.method = method;
        this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
    }
}
