package com.lorradex.memory;

import com.lorradex.api.StrategyOption;
import com.lorradex.sdk.SdkContext;

import java.util.Queue;

/** Fourth tier (configured like the third) of the in-memory cache (its option: CacheSettings or DefaultOptions). */
public class QuaternaryMemoryStrategy extends MemoryCacheStrategy {
    public QuaternaryMemoryStrategy(StrategyOption option, Queue<String> queue, SdkContext context) {
        super(option, queue, context);
    }
}
