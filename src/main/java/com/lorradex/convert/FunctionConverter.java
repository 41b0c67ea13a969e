/*
 * Adapts a java.util.function.Function to Converter so a lambda can be passed where a Converter is
 * needed; convert only delegates.
 */
package com.lorradex.convert;

import java.util.function.Function;

/** A Converter that applies a Function. */
public class FunctionConverter implements Converter {
    private final Function<Object, Object> function;

    public FunctionConverter(Function<Object, Object> function) {
        this.function = function;
    }

    @Override
    public Object convert(Object value) {
        return function.apply(value);
    }
}
