package com.lorradex.option;

import com.lorradex.api.StrategyOption;
import com.lorradex.sdk.SdkContext;

/** The tier options used where CacheSettings gives none: later tiers hold more ads for longer. */
public class DefaultOptions {
    private static final long MINUTE = 60_000L;

    public static StrategyOption createPrimaryOption(SdkContext context) {
        return new StrategyOption(10, 30 * MINUTE);
    }

    public static StrategyOption createSecondaryOption(SdkContext context) {
        return new StrategyOption(20, 120 * MINUTE);
    }

    public static StrategyOption createTertiaryOption(SdkContext context) {
        return new StrategyOption(50, 360 * MINUTE);
    }

    public static StrategyOption createFallbackOption(SdkContext context) {
        return new StrategyOption(100, 1440 * MINUTE);
    }
}
