/*
 * Memoizes reads from a PreferenceStore in a map of per-key holders, which each typed getter fills
 * on first access. Writes go only through putString, which writes through to the store and evicts
 * the key. saveState and restoreState move the whole map between instances, and apply exposes the
 * same operations through integer codes.
 */
package com.lorradex.service;

import android.util.Pair;
import android.util.SparseArray;

import com.lorradex.annotation.ComponentId;
import com.lorradex.api.KeyValueStore;
import com.lorradex.prefs.PreferenceStore;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

/**
 * Read-through cache over a PreferenceStore. Each key is loaded from fallback once after each
 * write, by whichever typed getter sees it first.
 */
@ComponentId(id = {0,1,346,10})
public class CachedStore implements KeyValueStore, Function {
    // Holds one holder per key; a holder exists as soon as any getter has asked for the key, even
    // if the store returned null for it.
    public HashMap<String, AtomicReference<Object>> cache = new HashMap<>();
    public KeyValueStore fallback = new PreferenceStore();

    // Inserts the empty holder before the caller reads fallback, and reports isNew so only that
    // first caller loads the value.
    private Pair<AtomicReference<Object>, Boolean> getOrCreateEntry(String key) {
        Boolean isNew = false;
        AtomicReference<Object> entry = cache.get(key);
        if (entry == null) {
            isNew = true;
            entry = new AtomicReference<>();
            cache.put(key, entry);
        }
        return new Pair<>(entry, isNew);
    }

    @Override
    public String getString(String key) {
        Pair<AtomicReference<Object>, Boolean> pairs = getOrCreateEntry(key);
        if (pairs.second) {
            pairs.first.set(fallback.getString(key));
        }
        Object data = pairs.first.get();
        // A null stored value reads back as ""; any other type comes back as its toString form.
        return data != null ? data.toString() : "";


    }

    // The type of the cached object is fixed by whichever getter filled the holder: after
    // getInt("k") caches Integer 5, getString("k") returns "5" but getLong("k") returns 0L, since
    // an Integer is not a Long.
    @Override
    public int getInt(String key) {
        Pair<AtomicReference<Object>, Boolean> pairs = getOrCreateEntry(key);
        if (pairs.second) {
            pairs.first.set(fallback.getInt(key));
        }
        Object data = pairs.first.get();
        return (data instanceof Integer) ? (Integer) data : 0;
    }

    @Override
    public long getLong(String key) {
        Pair<AtomicReference<Object>, Boolean> pairs = getOrCreateEntry(key);
        if (pairs.second) {
            pairs.first.set(fallback.getLong(key));
        }
        Object data = pairs.first.get();
        return (data instanceof Long) ? (Long) data : 0L;
    }

    @Override
    public boolean getBoolean(String key) {
        Pair<AtomicReference<Object>, Boolean> pairs = getOrCreateEntry(key);
        if (pairs.second) {
            pairs.first.set(fallback.getBoolean(key));
        }
        Object data = pairs.first.get();
        return (data instanceof Boolean) ? (Boolean) data : false;
    }

    // Writes to fallback and drops the key's cached entry, so the next read loads the new value.
    @Override
    public void putString(String key, String value) {
        fallback.putString(key, value);
        cache.remove(key);
    }

    // Stores the live cache map itself, not a copy, so the saved SparseArray and this instance
    // share entries.
    public SparseArray saveState() {
        SparseArray result = new SparseArray();
        result.put(1, cache);
        return result;
    }

    // A null entry at key 1 leaves the current cache in place; otherwise the given map replaces it
    // wholesale.
    public void restoreState(SparseArray bundle) {
        Object value = bundle.get(1);

        if (value != null) {
            this.cache = (HashMap<String, AtomicReference<Object>>) value;
        }
    }

    // Dispatches a call encoded as {code, arg1, ...}.
    @Override
    public Object apply(Object o) {
        // Codes 5 and -3 and unknown codes return null; codes 1 to 4 return the typed value boxed.
        SparseArray input = (SparseArray) o;
        final int func = (int) input.get(0);
        switch (func) {
            case 1: {
                String key = (String) input.get(1);
                return getString(key);
            }
            case 2: {
                String key = (String) input.get(1);
                return getInt(key);
            }
            case 3: {
                String key = (String) input.get(1);
                return getLong(key);
            }
            case 4: {
                String key = (String) input.get(1);
                return getBoolean(key);
            }
            case 5: {
                String key = (String) input.get(1);
                String value = (String) input.get(2);
                putString(key, value);
                break;
            }
            case -2: {
                return saveState();
            }
            case -3: {
                restoreState((SparseArray) input.get(1));
            }
        }
        return null;
    }
}
