package com.lorradex.api;

import com.lorradex.cache.StrategyResult;

import java.util.List;

/** An ad cache: stores ads, takes load results and answers queries by ad type. */
public interface CacheStrategy {
    void store(Ad ad, int type, boolean isUrgent);

    StrategyResult handleResult(int type, List<Ad> ads, int adType);

    int size();

    List<Ad> query(int adType, Ad topAd, boolean isGtTime, List<String> list);

    boolean contains(int adType, String creativeId, Ad ad);

    List<Ad> queryAll(int adType);

    int getTotalCount();

    List<Ad> queryNone(int adType, Ad topAd, boolean isGtTime, String adSource);
}
