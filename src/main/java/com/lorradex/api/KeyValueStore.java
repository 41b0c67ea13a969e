/*
 * Declares typed getters for persisted values, but only String values can be written here.
 */
package com.lorradex.api;

/** String-keyed values kept between runs. */
public interface KeyValueStore {
    String getString(String key);

    int getInt(String key);

    long getLong(String key);

    boolean getBoolean(String key);

    void putString(String key, String value);
}
