/*
 * Immutable holder of four StrategyOption values, one per cache tier; each database tier gets the
 * whole set alongside its own option.
 */
package com.lorradex.api;

/** The options of the cache tiers; a null option lets the cache pick (see DbCache, MultiStrategyCache). */
public class CacheSettings {
    private final StrategyOption primary;
    private final StrategyOption secondary;
    private final StrategyOption tertiary;
    private final StrategyOption fallback;

    /**
     * Nothing here checks or defaults an argument, so any getter may return null and readers must
     * handle a missing tier.
     */
    public CacheSettings(StrategyOption primary, StrategyOption secondary, StrategyOption tertiary, StrategyOption fallback) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.fallback = fallback;
    }

    public StrategyOption getPrimaryOption() {
        return primary;
    }

    public StrategyOption getSecondaryOption() {
        return secondary;
    }

    public StrategyOption getTertiaryOption() {
        return tertiary;
    }

    public StrategyOption getFallbackOption() {
        return fallback;
    }
}
