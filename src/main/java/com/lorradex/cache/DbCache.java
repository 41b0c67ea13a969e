/*
 * DbCache combines five database-backed tiers behind CacheStrategy, built in a fixed order in the
 * constructor and kept in caches. store writes an ad to every tier. query, queryCaches,
 * handleResult and contains walk the tiers in that order and stop at the first non-empty list,
 * success or hit. getTotalCount sums the tier counts, while queryAll pages through the
 * direct-connect tier alone via queryAllHighPriority. Each tier takes its option from settings or,
 * when that is null, from DefaultOptions.
 */
package com.lorradex.cache;

import android.content.Context;

import com.lorradex.annotation.ComponentId;
import com.lorradex.api.Ad;
import com.lorradex.api.CacheSettings;
import com.lorradex.api.CacheStrategy;
import com.lorradex.api.StrategyOption;
import com.lorradex.db.DbCacheStrategy;
import com.lorradex.db.DirectConnectDbStrategy;
import com.lorradex.db.FallbackDbStrategy;
import com.lorradex.db.QuaternaryDbStrategy;
import com.lorradex.db.SecondaryDbStrategy;
import com.lorradex.db.TertiaryDbStrategy;
import com.lorradex.error.code.ErrorCode;
import com.lorradex.log.ErrorReporter;
import com.lorradex.log.Logger;
import com.lorradex.option.DefaultOptions;
import com.lorradex.sdk.CsjSettings;
import com.lorradex.sdk.SdkContext;
import com.lorradex.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

@ComponentId(id = {0x000000, 0x000001, 0x00036B, 0x000012})
public class DbCache implements CacheStrategy {

    // The order set by the constructor (direct-connect, secondary, tertiary, quaternary, fallback)
    // is the lookup priority for every method that walks this list.
    public List<DbCacheStrategy> caches;
    public DirectConnectDbStrategy directConnectCache;
    public SecondaryDbStrategy secondaryCache;
    public TertiaryDbStrategy tertiaryCache;
    public QuaternaryDbStrategy quaternaryCache;
    public FallbackDbStrategy fallbackCache;
    public CacheSettings settings;
    public Context context;
    public StrategyOption primaryOption;
    public StrategyOption secondaryOption;
    public StrategyOption tertiaryOption;
    public StrategyOption quaternaryOption;
    public StrategyOption fallbackOption;
    // Fetched once from ServiceManager and handed to every tier; store also passes it to
    // ErrorReporter.
    public CsjSettings csjSettings;

    public DbCache(Context context, CacheSettings dbSetting, SdkContext sdkContext) {
        caches = new ArrayList<>();
        this.settings = dbSetting;
        this.context = context;
        // The cast expects the service registered as "csj_settings" to be a CsjSettings; any other
        // type throws ClassCastException here and no DbCache is built.
        this.csjSettings = (CsjSettings) ServiceManager.getServiceFrom("csj_settings",sdkContext);

        primaryOption = this.settings.getPrimaryOption();
        if(primaryOption==null){
            primaryOption = DefaultOptions.createPrimaryOption(sdkContext);
        }
        directConnectCache = new DirectConnectDbStrategy(context,primaryOption,this.settings,this.csjSettings);
        caches.add(directConnectCache);
        // The secondary tier uses the tertiary option from settings when no secondary option is
        // set, so with only a tertiary option configured both tiers share one option.
        secondaryOption = this.settings.getSecondaryOption()!=null?this.settings.getSecondaryOption():this.settings.getTertiaryOption();
        if(secondaryOption == null){
            secondaryOption = DefaultOptions.createSecondaryOption(sdkContext);
        }
        secondaryCache = new SecondaryDbStrategy(context,secondaryOption,this.settings,this.csjSettings);
        caches.add(secondaryCache);
        tertiaryOption = this.settings.getTertiaryOption();
        if(tertiaryOption==null){
            tertiaryOption = DefaultOptions.createTertiaryOption(sdkContext);
        }
        tertiaryCache = new TertiaryDbStrategy(context,tertiaryOption,this.settings,this.csjSettings);
        caches.add(tertiaryCache);
        // The quaternary tier reads the tertiary option and the tertiary default, so changing how
        // the tertiary option is chosen changes this tier too.
        quaternaryOption = this.settings.getTertiaryOption();
        if(quaternaryOption==null){
            quaternaryOption = DefaultOptions.createTertiaryOption(sdkContext);
        }
        quaternaryCache = new QuaternaryDbStrategy(context,quaternaryOption,this.settings,this.csjSettings);
        caches.add(quaternaryCache);
        fallbackOption = this.settings.getFallbackOption();
        if(fallbackOption==null){
            fallbackOption = DefaultOptions.createFallbackOption(sdkContext);
        }
        fallbackCache = new FallbackDbStrategy(context,fallbackOption,this.settings,this.csjSettings);
        caches.add(fallbackCache);

    }

    @Override
    public void store(Ad ad, int type, boolean isUrgent) {
        // A null ad returns before any tier is touched and before any timestamp is set.
        if(ad==null){
            return;
        }
        try {
            // The time is stamped once, before the loop, so every tier stores the same cache time
            // for this ad.
            ad.setCacheTime(System.currentTimeMillis());
            for (DbCacheStrategy c : caches) {
                c.store(ad);
            }
        }catch (Throwable t){
            // Any Throwable from a tier ends the loop, so tiers after the failing one miss this
            // ad; the error is reported and not rethrown.
            ErrorReporter.report(ErrorCode.storeError(),1,csjSettings);
        }
    }

    @Override
    public StrategyResult handleResult(int type, List<Ad> ads, int adType) {
        Logger.trace("dbCache handleResult start");
        StrategyResult result = null;
        // Returns the first successful tier's result; if none succeeds, the last tier's result is
        // returned. adType is not passed on to the tiers.
        for(DbCacheStrategy strategy:caches){
            result = strategy.handleResult(type,ads);
            if(result.isSuccess()){
                break;
            }
        }
        Logger.trace("dbCache handleResult end");
        return result;
    }

    // Uses the tiers' queryAt with a position; the first non-empty list wins, and null, never an
    // empty list, means every tier was empty.
    public List<Ad> queryCaches(Ad topAd, int pos, int adType, boolean isGtTime) {
        for (DbCacheStrategy s:caches){
            List<Ad> ads = s.queryAt(adType,pos,topAd,isGtTime);
            if(ads!=null && ads.size()!=0){
                return ads;
            }
        }
        return null;
    }

    @Override
    public List<Ad> query(int adType, Ad topAd, boolean isGtTime, List<String> list) {
        for (DbCacheStrategy s:caches){
            // Every tier is queried with the source tag "db".
            List<Ad> ads = s.query(adType,topAd,isGtTime,list, "db");
            if(ads!=null && ads.size()!=0){
                return ads;
            }
        }
        return null;
    }

    @Override
    public boolean contains(int adType, String creativeId, Ad ad) {
        // Short-circuits on the first tier that reports the ad, so later tiers are not asked.
        for (DbCacheStrategy c:caches){
            if(c.contains(adType,creativeId,ad)){
                return true;
            }
        }
        return false;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public int getTotalCount(){
        int count = caches.size();
        int result = 0;
        for(int i=0;i<count;i++){
            // Adds each tier's own getCount, so the total covers all five tiers.
            result+=caches.get(i).getCount();
        }
        return result;
    }

    @Override
    public List<Ad> queryAll(int adType) {
        // Passing no exclusions means only the direct-connect tier is read, capped at 1000 ads.
        return queryAllHighPriority(adType, null);
    }

    @Override
    public List<Ad> queryNone(int adType, Ad topAd, boolean isGtTime, String adSource){
        return null;
    }

    /**
     * 从本地DB分页查询高优广告，已取到的 id 会加入过滤列表，避免重复。
     *
     * @param adType 广告类型
     * @param excludedIds 需过滤的 id 列表
     * @return 高优广告列表，上限 1000 条
     */
    public List<Ad> queryAllHighPriority(int adType, List<String> excludedIds) {
        List<Ad> ads = new ArrayList<>();
        // An empty list, not null, comes back when the direct-connect tier is missing.
        if (directConnectCache == null) {
            return ads;
        }
        // Works on a copy so ids added while paging never change the caller's excludedIds.
        List<String> filterIds = new ArrayList<>();
        if (excludedIds != null) {
            filterIds.addAll(excludedIds);
        }
        int maxCount = 1000;
        int pageSize = DirectConnectDbStrategy.PAGE_SIZE;
        // Three exits: an empty page, a page shorter than PAGE_SIZE, or 1000 ads collected. If the
        // tenth ad of a page brings the total to 1000, the inner break skips the rest of that page
        // and this condition ends the loop.
        while (ads.size() < maxCount) {
            // No offset is passed; the next page comes from the growing filterIds, which relies on
            // queryPage leaving out every listed id.
            List<Ad> fetch = directConnectCache.queryPage(adType, null, false, filterIds, "direct_connect");
            if (fetch == null || fetch.isEmpty()) {
                break;
            }
            for (Ad ad : fetch) {
                // Skipped entries still count toward fetch.size(); a null id enters the filter list
                // too, so the next page leaves them out and paging moves on.
                if (ad == null || ad.getAdId() == null) {
                    filterIds.add(null);
                    continue;
                }
                ads.add(ad);
                filterIds.add(ad.getAdId());
                if (ads.size() >= maxCount) {
                    break;
                }
            }
            // A short page means the tier has no more rows, which saves one more empty query.
            if (fetch.size() < pageSize) {
                break;
            }
        }
        Logger.info("DBCacheStrategy", "queryAllHighPriorityFromDb size=" + ads.size());
        return ads;
    }
}
