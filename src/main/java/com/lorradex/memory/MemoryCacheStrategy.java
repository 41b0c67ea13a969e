package com.lorradex.memory;

import com.lorradex.api.Ad;
import com.lorradex.api.StrategyOption;
import com.lorradex.cache.StrategyResult;
import com.lorradex.sdk.SdkContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

/**
 * One in-memory cache tier: holds at most option.maxCount ads, each until option.expireMs after it was
 * cached. Every ad it hands out is recorded in the shared queue by id.
 */
public abstract class MemoryCacheStrategy {
    public final StrategyOption option;
    public final Queue<String> queue;
    public final SdkContext context;
    public final List<Ad> ads = new ArrayList<>();

    protected MemoryCacheStrategy(StrategyOption option, Queue<String> queue, SdkContext context) {
        this.option = option;
        this.queue = queue;
        this.context = context;
    }

    // The first tier to store an ad stamps its cache time, so all tiers share it. A full tier drops its oldest ad.
    public synchronized void store(Ad ad) {
        if (ad == null || contains(ad.getAdType(), null, ad)) return;
        if (ad.getCacheTime() <= 0) ad.setCacheTime(System.currentTimeMillis());
        ads.add(ad);
        if (ads.size() > option.maxCount) ads.remove(0);
    }

    // Takes a load result only when all of it fits, so a composite cache moves on to a tier with room.
    public synchronized StrategyResult handleResult(int type, List<Ad> result, int adType) {
        StrategyResult r = new StrategyResult();
        if (result == null || result.isEmpty()) {
            r.setMessage("empty");
        } else if (size() + result.size() > option.maxCount) {
            r.setMessage("full");
        } else {
            for (Ad ad : result) store(ad);
            r.setSuccess(true);
            r.setMessage("stored " + result.size());
        }
        return r;
    }

    public synchronized int size() {
        removeExpired();
        return ads.size();
    }

    // Live ads of adType not in filterIds; with isGtTime only those cached after topAd.
    public synchronized List<Ad> query(int adType, Ad topAd, boolean isGtTime, List<String> filterIds, String source) {
        removeExpired();
        List<Ad> found = new ArrayList<>();
        for (Ad ad : ads) {
            if (ad.getAdType() != adType || filterIds != null && filterIds.contains(ad.getAdId())) continue;
            if (isGtTime && topAd != null && ad.getCacheTime() <= topAd.getCacheTime()) continue;
            found.add(ad);
        }
        if (queue != null) for (Ad ad : found) queue.offer(ad.getAdId());
        return found;
    }

    // A live ad of adType with this creative, or the same id as ad.
    public synchronized boolean contains(int adType, String creativeId, Ad ad) {
        removeExpired();
        for (Ad a : ads) {
            if (a.getAdType() == adType && (creativeId != null && creativeId.equals(a.getCreativeId())
                    || ad != null && Objects.equals(ad.getAdId(), a.getAdId()))) return true;
        }
        return false;
    }

    private void removeExpired() {
        long now = System.currentTimeMillis();
        ads.removeIf(a -> now - a.getCacheTime() >= option.expireMs);
    }
}
