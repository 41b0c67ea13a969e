/*
 * Names its table quaternary inside the shared ad_cache.db; storing, expiry and queries are all
 * inherited from DbCacheStrategy, with capacity and lifetime taken from the option passed in.
 */
package com.lorradex.db;

import android.content.Context;

import com.lorradex.api.CacheSettings;
import com.lorradex.api.StrategyOption;
import com.lorradex.sdk.CsjSettings;

/** Fourth database tier (table quaternary). */
public class QuaternaryDbStrategy extends DbCacheStrategy {
    public QuaternaryDbStrategy(Context context, StrategyOption option, CacheSettings settings, CsjSettings csjSettings) {
        super(context, "quaternary", option, settings, csjSettings);
    }
}
