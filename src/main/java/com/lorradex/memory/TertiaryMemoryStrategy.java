package com.lorradex.memory;

import com.lorradex.api.StrategyOption;
import com.lorradex.sdk.SdkContext;

import java.util.Queue;

/** Third tier of the in-memory cache (its option: CacheSettings or DefaultOptions). */
public class TertiaryMemoryStrategy extends MemoryCacheStrategy {
    public TertiaryMemoryStrategy(StrategyOption option, Queue<String> queue, SdkContext context) {
        super(option, queue, context);
    }
}
