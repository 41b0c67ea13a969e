/*
 * Names its table tertiary inside the shared ad_cache.db; every store, expiry and query rule comes
 * from DbCacheStrategy, with capacity and lifetime from the given option.
 */
package com.lorradex.db;

import android.content.Context;

import com.lorradex.api.CacheSettings;
import com.lorradex.api.StrategyOption;
import com.lorradex.sdk.CsjSettings;

/** Third database tier (table tertiary). */
public class TertiaryDbStrategy extends DbCacheStrategy {
    public TertiaryDbStrategy(Context context, StrategyOption option, CacheSettings settings, CsjSettings csjSettings) {
        super(context, "tertiary", option, settings, csjSettings);
    }
}
