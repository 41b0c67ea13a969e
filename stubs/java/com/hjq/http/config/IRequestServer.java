/* Stand-in for com.hjq.http (not served): the server's host, path and body type. */
package com.hjq.http.config;

import com.hjq.http.model.BodyType;

public interface IRequestServer {

    String getHost();

    String getPath();

    BodyType getType();
}
