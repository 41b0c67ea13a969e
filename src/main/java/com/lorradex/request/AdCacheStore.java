/*
 * Keeps a process-wide, thread-safe map from string keys to weakly held request records, so a
 * record can be found by key without the map keeping it alive. Every method ignores keys that are
 * not Strings, and a null record is never stored.
 */
package com.lorradex.request;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import com.lorradex.annotation.ComponentId;

@ComponentId(id = {0, 1, 728, 133})
public final class AdCacheStore {
    public static final ConcurrentHashMap<String, WeakReference<RequestRecord>> cacheMap = new ConcurrentHashMap<>();

    public static void putEntry(Object key, RequestRecord entry) {
        if (!(key instanceof String) || entry == null) return;
        String k = (String) key;
        WeakReference<RequestRecord> ref = new WeakReference<>(entry);
        cacheMap.put(k, ref);
    }

    public static RequestRecord getEntry(Object key) {
        if (!(key instanceof String)) return null;
        String k = (String) key;
        WeakReference<RequestRecord> ref = cacheMap.get(k);
        if (ref == null) return null;
        RequestRecord entry = ref.get();
        // A cleared reference means the record was collected, so the key is dropped and later
        // lookups skip this check.
        if (entry == null) {
            cacheMap.remove(k);
        }
        return entry;
    }

    public static void removeEntry(Object key) {
        if (!(key instanceof String)) return;
        cacheMap.remove(key);
    }
}
