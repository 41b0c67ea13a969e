package com.lorradex.memory;

import com.lorradex.api.StrategyOption;
import com.lorradex.sdk.SdkContext;

import java.util.Queue;

/** Last tier: the most ads, for the longest time of the in-memory cache (its option: CacheSettings or DefaultOptions). */
public class FallbackMemoryStrategy extends MemoryCacheStrategy {
    public FallbackMemoryStrategy(StrategyOption option, Queue<String> queue, SdkContext context) {
        super(option, queue, context);
    }
}
