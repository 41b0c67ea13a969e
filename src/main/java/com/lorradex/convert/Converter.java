package com.lorradex.convert;

/** Turns a value into another. */
public interface Converter {
    Object convert(Object value);
}
