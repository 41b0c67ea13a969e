/* Stand-in for com.hjq.http (not served): a request's address. */
package com.hjq.http.config;

public interface IRequestApi {

    String getApi();
}
