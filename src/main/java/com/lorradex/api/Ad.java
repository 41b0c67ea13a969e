package com.lorradex.api;

/** One cacheable ad: its id, ad type and creative, and when it was cached (ms; 0 until then). */
public class Ad {
    private final String adId;
    private final int adType;
    private final String creativeId;
    private long cacheTime;

    public Ad(String adId, int adType, String creativeId) {
        this.adId = adId;
        this.adType = adType;
        this.creativeId = creativeId;
    }

    public String getAdId() {
        return adId;
    }

    public int getAdType() {
        return adType;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }
}
