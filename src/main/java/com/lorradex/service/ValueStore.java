/*
 * Stores objects under int keys in a SparseArray, optionally passing them through a Converter on
 * the way in or out. Every accessor synchronizes on the instance. apply maps codes 1 to 4 onto the
 * plain and converting get and put, wrapping any Function it is passed in a FunctionConverter.
 */
package com.lorradex.service;

import android.util.SparseArray;

import com.lorradex.annotation.ComponentId;
import com.lorradex.api.ValueRegistry;
import com.lorradex.convert.Converter;
import com.lorradex.convert.FunctionConverter;

import java.util.function.Function;

@ComponentId(id = {0,1,346,34})
public class ValueStore implements ValueRegistry, Function {

    public final SparseArray<Object> values;

    public ValueStore() {
        values = new SparseArray<Object>();
    }

    @Override
    public synchronized Object get(int key) {
        return values.get(key);
    }

    @Override
    public synchronized void put(int key, Object value) {
        values.put(key, value);
    }

    // A missing or null entry returns null without calling the converter.
    @Override
    public synchronized Object get(int key, Converter converter) {
        Object val = values.get(key);
        if (converter == null) {
            return val;
        } else if (val != null) {
            return converter.convert(val);
        }
        return null;
    }

    // Without a converter any value, null included, is stored; with one, a null value stores
    // nothing and leaves the previous entry in place.
    @Override
    public synchronized void put(int key, Object value, Converter converter) {
        if (converter == null) {
            values.put(key, value);
        } else if (value != null) {
            values.put(key, converter.convert(value));
        }
    }

    // Dispatches a call encoded as {code, arg1, ...}.
    @Override
    public Object apply(Object o) {
        SparseArray input = (SparseArray) o;
        int func = (int) input.get(0);
        switch (func) {
            case 2: {
                int key = (int) input.get(1);
                Object value = input.get(2);
                put(key, value);
                break;
            }
            case 1: {
                int key = (int) input.get(1);
                return get(key);
            }
            // A null Function at index 2 means no converter, so the raw value is returned.
            case 3: {
                int key = (int) input.get(1);
                Converter converterFunc = null;
                Object temp = input.get(2);
                if (temp != null) {
                    converterFunc = new FunctionConverter((Function<Object, Object>)temp);
                }
                return get(key, converterFunc);
            }
            // Index 1 is the key, index 2 the value and index 3 an optional Function; codes 2 and
            // 4 return null.
            case 4: {
                int key = (int) input.get(1);
                Object value = input.get(2);

                Converter converterFunc = null;
                Object temp = input.get(3);
                if (temp != null) {
                    converterFunc = new FunctionConverter((Function<Object, Object>)temp);
                }
                put(key, value, converterFunc);
                break;
            }
        }
        return null;
    }
}
