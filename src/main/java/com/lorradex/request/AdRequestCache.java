/*
 * Tracks outstanding ad requests and, when the ad pool grows past a configured size, reports which
 * pooled ads came from which tracked requests. configure sets the switches, cacheRequest records
 * one pending entry per request key from the request's extras map, and removeByKey drops it.
 * mergeAndNotify takes a snapshot of those entries at most once per timeout window, matches the
 * raw and merged ad lists against it by each ad's request tag, and hands the summary to the
 * listener. pendingAds is touched only inside synchronized static methods, readers work on copies,
 * and public entry points swallow exceptions and fall back to no-op or zero results.
 */
package com.lorradex.request;

import android.text.TextUtils;

import com.lorradex.annotation.ComponentId;
import com.lorradex.pool.AdPool;
import com.lorradex.pool.PooledAd;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@ComponentId(id = {0, 1, 728, 3})
public final class AdRequestCache {

    public interface AdCacheListener {
        void onResult(CacheResult result);
    }

    @ComponentId(id = {0, 1, 728, 705})
    private static final class CacheEntry {
        public final String rit;
        public final long requestTime;
        public final boolean canMerge;

        private CacheEntry(String rit, long requestTime, boolean canMerge) {
            this.rit = rit;
            this.requestTime = requestTime;
            this.canMerge = canMerge;
        }
    }

    @ComponentId(id = {0, 1, 728, 15})
    private static final class CacheSummary {
        public final int count;
        public final Map<String, Integer> countsByRit;
        public final long minTime;
        public final long maxTime;

        private CacheSummary(int count, Map<String, Integer> countsByRit, long minTime, long maxTime) {
            this.count = count;
            this.countsByRit = countsByRit;
            this.minTime = minTime;
            this.maxTime = maxTime;
        }
    }

    @ComponentId(id = {0, 1, 728, 618})
    private static final class CacheSnapshot {
        public final Map<String, CacheEntry> entries;
        public final int count;

        private CacheSnapshot(Map<String, CacheEntry> entries, int count) {
            this.entries = entries;
            this.count = count;
        }
    }

    @ComponentId(id = {0, 1, 728, 111})
    public static final class CacheResult {
        public final int cachedCount;
        public final int maxSize;
        public final long minTime;
        public final long maxTime;
        public final Map<String, Integer> rawCounts;
        public final int matchedCount;
        public final Map<String, Integer> mergedCounts;

        private CacheResult(int cachedCount, int maxSize, long minTime, long maxTime,
                            Map<String, Integer> rawCounts, int matchedCount, Map<String, Integer> mergedCounts) {
            this.cachedCount = cachedCount;
            this.maxSize = maxSize;
            this.minTime = minTime;
            this.maxTime = maxTime;
            this.rawCounts = Collections.unmodifiableMap(rawCounts);
            this.matchedCount = matchedCount;
            this.mergedCounts = Collections.unmodifiableMap(mergedCounts);
        }
    }

    // Pending requests keyed by request key, in insertion order; guarded by the class lock, so
    // read it only through the synchronized helpers.
    public static final LinkedHashMap<String, CacheEntry> pendingAds = new LinkedHashMap<>();

    public static volatile boolean enabled;
    public static volatile int maxCount;
    // Minimum gap between two snapshots; configure replaces any non-positive value with this 60000
    // ms default.
    public static volatile long cacheTimeoutMs = 60000L;
    // Time of the last snapshot; 0 means none yet, which lets the next window check pass at once.
    public static volatile long lastRequestTime;
    // Gates only getRitFromMap; whether requests are tracked depends on enabled instead.
    public static volatile boolean active;
    public static volatile AdCacheListener listener;
    public static volatile WeakReference<AdPool> poolRef;

    public static void setListener(AdCacheListener value) {
        listener = value;
    }

    public static void configure(int maxCountValue, long timeoutMs, boolean enabledValue) {
        enabled = enabledValue;
        // Negative limits become 0, so with a limit of 0 any non-empty pool exceeds it.
        maxCount = Math.max(maxCountValue, 0);
        cacheTimeoutMs = timeoutMs > 0 ? timeoutMs : 60000L;
        // Disabling also drops pending entries, the snapshot clock and the pool reference, so
        // re-enabling starts from a clean state.
        if (!enabledValue) {
            clearAll();
            lastRequestTime = 0L;
            poolRef = null;
        }
    }

    public static void setActive(boolean value) {
        active = value;
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean shouldCache(Map<String, Object> extras) {
        if (!enabled || extras == null) {
            return false;
        }
        // Only requests whose extras carry is_get_ads as Boolean true are tracked.
        return isGetAds(extras);
    }

    public static String getRitFromMap(Map<String, Object> extras) {
        if (!active || extras == null || !isGetAds(extras)) {
            return null;
        }
        // Unlike getRitOrUnknown, a missing or empty rit yields null here rather than a
        // placeholder.
        Object rit = extras.get("get_ads_rit");
        if (rit instanceof String && !TextUtils.isEmpty((String) rit)) {
            return (String) rit;
        }
        return null;
    }

    public static void cacheRequest(Map<String, Object> extras, Object key, long requestTime) {
        if (!shouldCache(extras)) {
            return;
        }
        try {
            // Any exception while recording is swallowed; the request simply goes untracked.
            putRequest(extras, key, requestTime);
        } catch (Exception ignored) {
        }
    }

    public static boolean canRequest(int currentCacheSize, long currentTime) {
        // Same test createSnapshot applies, but without the lock and without stamping
        // lastRequestTime: with maxCount 5, size 6 and a 60000 ms timeout, a last snapshot at
        // 10000 gives true at 70000 and false at 69999.
        if (!enabled || currentCacheSize <= maxCount) {
            return false;
        }
        return lastRequestTime <= 0 || currentTime - lastRequestTime >= cacheTimeoutMs;
    }

    public static void mergeAndNotify(int currentCacheSize, List<PooledAd> ads,
                                      List<PooledAd> mergedAds, long currentTime) {
        try {
            // Null when disabled, at or under the limit, or still inside the window; buildResult
            // then returns null and no callback fires.
            CacheSnapshot snapshot = createSnapshot(currentCacheSize, currentTime);
            CacheResult result = buildResult(snapshot, ads, mergedAds);
            // Read once into a local so a concurrent setListener cannot clear it between the null
            // check and the call.
            AdCacheListener current = listener;
            if (result != null && current != null) {
                current.onResult(result);
            }
        } catch (Exception ignored) {
        }
    }

    public static void removeByKey(Object key) {
        if (!(key instanceof String)) {
            return;
        }
        try {
            removeRequest((String) key);
        } catch (Exception ignored) {
        }
    }

    public static void setPool(AdPool pool) {
        if (!enabled) {
            return;
        }
        if (pool == null) {
            return;
        }
        // Held weakly so this cache does not keep the pool alive; once it is collected,
        // countCached and hasCached return 0 and false.
        poolRef = new WeakReference<>(pool);
    }

    public static int countCached(String rit) {
        WeakReference<AdPool> ref = poolRef;
        AdPool pool = ref == null ? null : ref.get();
        if (!enabled || pool == null || TextUtils.isEmpty(rit)) {
            return 0;
        }
        try {
            List<PooledAd> ads = pool.getAds();
            // Copy taken under the lock so matching can iterate without holding it.
            Map<String, CacheEntry> cache = copyOfEntries();
            return countMatching(ads, cache, rit);
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static boolean hasCached(String rit) {
        WeakReference<AdPool> ref = poolRef;
        AdPool pool = ref == null ? null : ref.get();
        if (!enabled || pool == null || TextUtils.isEmpty(rit)) {
            return false;
        }
        try {
            List<PooledAd> ads = pool.getAds();
            Map<String, CacheEntry> cache = copyOfEntries();
            // True when some pooled ad's tag maps to a pending entry with this rit that was not
            // marked mergeable.
            return hasMatchingSameRit(ads, cache, rit);
        } catch (Exception ignored) {
            return false;
        }
    }

    private static synchronized void putRequest(Map<String, Object> extras, Object key, long currentTime) {
        if (!(key instanceof String)) {
            return;
        }
        // An explicit timestamp in the extras wins, and any Number is accepted; otherwise the
        // caller's time is used.
        long requestTime = toLongOr(extras.get("get_ads_request_ts"), currentTime);
        String rit = getRitOrUnknown(extras);
        boolean canMerge = isTrue(extras.get("can_merge_same_rit_request"));
        // A repeated key replaces the earlier entry but keeps that key's original position in the
        // LinkedHashMap order.
        pendingAds.put((String) key, new CacheEntry(rit, requestTime, canMerge));
    }

    private static synchronized void removeRequest(String key) {
        pendingAds.remove(key);
    }

    private static synchronized CacheSnapshot createSnapshot(int currentCacheSize, long currentTime) {
        if (!enabled || currentCacheSize <= maxCount || !isIntervalPassed(currentTime)) {
            return null;
        }
        // Checking the window and stamping lastRequestTime under the same lock means two callers
        // within one window cannot both get a snapshot.
        CacheSnapshot snapshot = new CacheSnapshot(new HashMap<>(pendingAds), currentCacheSize);
        lastRequestTime = currentTime;
        return snapshot;
    }

    private static synchronized void clearAll() {
        pendingAds.clear();
    }

    private static synchronized Map<String, CacheEntry> copyOfEntries() {
        return new HashMap<>(pendingAds);
    }

    private static CacheResult buildResult(CacheSnapshot snapshot, List<PooledAd> ads,
                                           List<PooledAd> mergedAds) {
        if (snapshot == null) {
            return null;
        }
        // Both lists are matched against the same frozen copy, so raw and merged counts stay
        // comparable even if pendingAds changes meanwhile.
        CacheSummary rawSummary = summarize(ads, snapshot.entries);
        CacheSummary mergedSummary = summarize(mergedAds, snapshot.entries);
        return new CacheResult(
                snapshot.count,
                rawSummary.count,
                rawSummary.minTime,
                rawSummary.maxTime,
                rawSummary.countsByRit,
                mergedSummary.count,
                mergedSummary.countsByRit
        );
    }

    private static boolean isGetAds(Map<String, Object> extras) {
        Object value = extras.get("is_get_ads");
        return value instanceof Boolean && (Boolean) value;
    }

    private static String getRitOrUnknown(Map<String, Object> extras) {
        Object rit = extras.get("get_ads_rit");
        if (rit instanceof String && !TextUtils.isEmpty((String) rit)) {
            return (String) rit;
        }
        return "unknown";
    }

    private static long toLongOr(Object value, long defaultValue) {
        // An Integer 42 becomes 42L; a String or null falls back to the default.
        if (value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return defaultValue;
    }

    private static boolean isTrue(Object value) {
        return value instanceof Boolean && (Boolean) value;
    }

    private static boolean hasMatchingSameRit(List<PooledAd> ads,
                                              Map<String, CacheEntry> cache, String rit) {
        if (ads == null || cache == null) {
            return false;
        }
        for (PooledAd item : ads) {
            String adRit = getRitOf(item);
            if (adRit == null) {
                continue;
            }
            // The ad's request tag serves as the pendingAds key.
            CacheEntry entry = cache.get(adRit);
            if (entry != null && rit.equals(entry.rit) && !entry.canMerge) {
                return true;
            }
        }
        return false;
    }

    private static CacheSummary summarize(List<PooledAd> ads, Map<String, CacheEntry> cache) {
        LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
        if (ads == null) {
            return new CacheSummary(0, counts, 0L, 0L);
        }
        int total = 0;
        long min = 0L;
        long max = 0L;
        for (PooledAd item : ads) {
            CacheEntry entry = lookupEntry(item, cache);
            if (entry == null) continue;
            total++;
            incrementCount(counts, entry.rit);
            long time = entry.requestTime;
            // Entries without a positive time still add to the total and per-rit counts but not to
            // min or max; times 500, 0, 300 give total 3, min 300, max 500.
            if (time <= 0) continue;
            // min starts at 0 as "unset", so the first positive time always replaces it.
            if (min <= 0 || time < min) min = time;
            if (time > max) max = time;
        }
        return new CacheSummary(total, counts, min, max);
    }

    private static int countMatching(List<PooledAd> ads, Map<String, CacheEntry> cache, String rit) {
        if (ads == null) return 0;
        int count = 0;
        for (PooledAd item : ads) {
            CacheEntry entry = lookupEntry(item, cache);
            // Counts pooled ads whose tracked entry has this rit, whatever its canMerge flag.
            if (entry != null && rit.equals(entry.rit)) {
                count++;
            }
        }
        return count;
    }

    private static void incrementCount(LinkedHashMap<String, Integer> counts, String rit) {
        Integer current = counts.get(rit);
        if (current != null) {
            counts.put(rit, current + 1);
        } else {
            counts.put(rit, 1);
        }
    }

    private static CacheEntry lookupEntry(PooledAd item, Map<String, CacheEntry> cache) {
        if (cache == null) return null;
        try {
            // Ads without a String tag look up a null key, which misses in the HashMap copies; any
            // exception from the lookup also counts as a miss.
            return cache.get(getRitOf(item));
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String getRitOf(PooledAd item) {
        // Only a String tag counts; any other tag leaves the ad untracked.
        if (item == null || item.getRequest() == null) return null;
        Object key = item.getRequest().getTag();
        if (key instanceof String) {
            return (String) key;
        }
        return null;
    }

    private static boolean isIntervalPassed(long currentTime) {
        // Same window rule as canRequest; called only under the lock from createSnapshot.
        return lastRequestTime <= 0 || currentTime - lastRequestTime >= cacheTimeoutMs;
    }
}
