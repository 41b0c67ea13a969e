package com.lorradex.function;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Invokers used when none is given. */
public class DefaultFunctions {
    // No ad behind it: every call gets the empty value of its return type (key -99999985).
    public static final Function<SparseArray<Object>, Object> defaultFunction = args -> {
        Object type = args.get(-99999985);
        if (type == boolean.class || type == Boolean.class) return false;
        return type == List.class ? new ArrayList<>() : null;
    };
}
