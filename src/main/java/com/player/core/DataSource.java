package com.player.core;

/** Where a clip's media is: a URI (file, http, asset...). */
public class DataSource {
    public final String uri;

    public DataSource(String uri) {
        this.uri = uri;
    }
}
