/*
 * Names its table secondary inside the shared ad_cache.db; storing, expiry and queries are all
 * inherited from DbCacheStrategy, with capacity and lifetime taken from the option passed in.
 */
package com.lorradex.db;

import android.content.Context;

import com.lorradex.api.CacheSettings;
import com.lorradex.api.StrategyOption;
import com.lorradex.sdk.CsjSettings;

/** Second database tier (table secondary). */
public class SecondaryDbStrategy extends DbCacheStrategy {
    public SecondaryDbStrategy(Context context, StrategyOption option, CacheSettings settings, CsjSettings csjSettings) {
        super(context, "secondary", option, settings, csjSettings);
    }
}
