package com.lorradex.memory;

import com.lorradex.api.StrategyOption;
import com.lorradex.sdk.SdkContext;

import java.util.Queue;

/** First tier: the newest ads, for the shortest time of the in-memory cache (its option: CacheSettings or DefaultOptions). */
public class PrimaryMemoryStrategy extends MemoryCacheStrategy {
    public PrimaryMemoryStrategy(StrategyOption option, Queue<String> queue, SdkContext context) {
        super(option, queue, context);
    }
}
