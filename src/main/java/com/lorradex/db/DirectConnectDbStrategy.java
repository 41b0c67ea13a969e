package com.lorradex.db;

import android.content.Context;

import com.lorradex.api.Ad;
import com.lorradex.api.CacheSettings;
import com.lorradex.api.StrategyOption;
import com.lorradex.sdk.CsjSettings;

import java.util.List;

/** First database tier: the ads of direct-connect requests, also read page by page. */
public class DirectConnectDbStrategy extends DbCacheStrategy {
    public static final int PAGE_SIZE = 100;

    public DirectConnectDbStrategy(Context context, StrategyOption option, CacheSettings settings, CsjSettings csjSettings) {
        super(context, "direct_connect", option, settings, csjSettings);
    }

    // Up to PAGE_SIZE ads; the caller pages by adding the ids it has to filterIds.
    public List<Ad> queryPage(int adType, Ad topAd, boolean isGtTime, List<String> filterIds, String source) {
        return find(adType, topAd, isGtTime, filterIds, PAGE_SIZE, 0);
    }
}
