package com.lorradex.api;

import com.lorradex.convert.Converter;

/** Int-keyed values, optionally converted on the way in or out. */
public interface ValueRegistry {
    Object get(int key);

    void put(int key, Object value);

    Object get(int key, Converter converter);

    void put(int key, Object value, Converter converter);
}
