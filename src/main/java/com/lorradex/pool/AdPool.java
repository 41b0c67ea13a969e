package com.lorradex.pool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The ads loaded and not yet shown. */
public class AdPool {
    private final List<PooledAd> ads = new CopyOnWriteArrayList<>();

    public List<PooledAd> getAds() {
        return ads;
    }
}
