package com.lorradex.api;

/** How much one cache tier holds: at most maxCount ads, each for expireMs after it was cached. */
public class StrategyOption {
    public final int maxCount;
    public final long expireMs;

    public StrategyOption(int maxCount, long expireMs) {
        this.maxCount = maxCount;
        this.expireMs = expireMs;
    }
}
