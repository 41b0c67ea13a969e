/*
 * MultiStrategyCache is the in-memory counterpart of DbCache: five memory tiers built in the same
 * order, all sharing one queue and SdkContext. store hands the ad to every tier. handleResult,
 * query and contains walk the tiers and stop at the first success, non-empty list or hit. size
 * sums the tier sizes, while queryAll, getTotalCount and queryNone return an empty list, zero and
 * null.
 */
package com.lorradex.cache;

import com.lorradex.annotation.ComponentId;
import com.lorradex.api.Ad;
import com.lorradex.api.CacheSettings;
import com.lorradex.api.CacheStrategy;
import com.lorradex.api.StrategyOption;
import com.lorradex.memory.FallbackMemoryStrategy;
import com.lorradex.memory.MemoryCacheStrategy;
import com.lorradex.memory.PrimaryMemoryStrategy;
import com.lorradex.memory.QuaternaryMemoryStrategy;
import com.lorradex.memory.SecondaryMemoryStrategy;
import com.lorradex.memory.TertiaryMemoryStrategy;
import com.lorradex.option.DefaultOptions;
import com.lorradex.sdk.SdkContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

@ComponentId(id = {0x000000, 0x000001, 0x00036B, 0x00002C})
public class MultiStrategyCache implements CacheStrategy {

    // The order filled by the constructor (primary, secondary, tertiary, quaternary, fallback) is
    // the order every lookup walks.
    public List<MemoryCacheStrategy> strategies;

    public MultiStrategyCache(Queue<String> queue, CacheSettings settings, SdkContext sdkContext) {
        strategies = new ArrayList<>();
        strategies.add(new PrimaryMemoryStrategy(settings.getPrimaryOption()==null ? DefaultOptions.createPrimaryOption(sdkContext):settings.getPrimaryOption(),queue,sdkContext));
        // As in DbCache, a missing secondary option falls back to the tertiary option before the
        // default.
        StrategyOption secondaryOption = settings.getSecondaryOption()!=null?settings.getSecondaryOption():settings.getTertiaryOption();
        if(secondaryOption == null){
            secondaryOption = DefaultOptions.createSecondaryOption(sdkContext);
        }
        strategies.add(new SecondaryMemoryStrategy(secondaryOption,queue,sdkContext));
        strategies.add(new TertiaryMemoryStrategy(settings.getTertiaryOption()==null? DefaultOptions.createTertiaryOption(sdkContext):settings.getTertiaryOption(),queue,sdkContext));
        // The quaternary tier is built from the same tertiary option or tertiary default as the
        // tier above.
        strategies.add(new QuaternaryMemoryStrategy(settings.getTertiaryOption()==null? DefaultOptions.createTertiaryOption(sdkContext):settings.getTertiaryOption(),queue,sdkContext));
        strategies.add(new FallbackMemoryStrategy(settings.getFallbackOption()==null? DefaultOptions.createFallbackOption(sdkContext):settings.getFallbackOption(),queue,sdkContext));
    }

    @Override
    public void store(Ad ad, int type, boolean isUrgent) {
        // The ad goes to every tier as given, with no cache-time stamp and no catch, so an
        // exception from one tier skips the remaining tiers and reaches the caller.
        for(MemoryCacheStrategy strategy:strategies){
            strategy.store(ad);
        }
    }

    @Override
    public StrategyResult handleResult(int type, List<Ad> ads, int adType) {
        StrategyResult result = null;
        // stops at the first strategy that reports success
        for(MemoryCacheStrategy strategy:strategies){
            // Unlike DbCache, adType is passed to each tier.
            result = strategy.handleResult(type,ads,adType);
            if(result.isSuccess()){
                break;
            }
        }
        return result;
    }

    @Override
    public int size() {
        int count = strategies.size();
        int result = 0;
        for(int i=0;i<count;i++){
            // Sums the live size of every memory tier.
            result+=strategies.get(i).size();
        }
        return result;
    }

    @Override
    public List<Ad> query(int adType, Ad topAd, boolean isGtTime, List<String> list) {
        for(MemoryCacheStrategy strategy:strategies){
            // Every tier is queried with the source tag "get".
            List<Ad> ads = strategy.query(adType,topAd,isGtTime,list,"get");
            if(ads!=null && ads.size()!=0){
                return ads;
            }
        }
        return null;
    }

    @Override
    public boolean contains(int adType, String creativeId, Ad ad) {
        // Returns true on the first tier that holds the ad; false only after all five say no.
        for(MemoryCacheStrategy strategy:strategies){
            if(strategy.contains(adType,creativeId,ad)){
                return true;
            }
        }
        return false;
    }

    @Override
    public List<Ad> queryAll(int adType) {
        return new ArrayList<>();
    }

    @Override
    public int getTotalCount() {
        return 0;
    }

    @Override
    public List<Ad> queryNone(int adType, Ad topAd, boolean isGtTime, String adId) {return null;}

}
