package com.lorradex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lorradex.api.Ad;
import com.lorradex.api.CacheSettings;
import com.lorradex.api.StrategyOption;
import com.lorradex.cache.StrategyResult;
import com.lorradex.sdk.CsjSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * One database cache tier: a table of the SQLite file ad_cache.db holding at most option.maxCount ads,
 * each until option.expireMs after it was cached. Reads come newest first.
 */
public abstract class DbCacheStrategy {
    public final SQLiteDatabase db;
    public final String table;
    public final StrategyOption option;
    public final CacheSettings settings;
    public final CsjSettings csjSettings;

    protected DbCacheStrategy(Context context, String table, StrategyOption option, CacheSettings settings, CsjSettings csjSettings) {
        this.db = context.openOrCreateDatabase("ad_cache.db", Context.MODE_PRIVATE, null);
        this.table = table;
        this.option = option;
        this.settings = settings;
        this.csjSettings = csjSettings;
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table
                + " (ad_id TEXT PRIMARY KEY, ad_type INTEGER, creative_id TEXT, cache_time INTEGER)");
    }

    // A stored id is replaced; a full table drops its oldest rows.
    public void store(Ad ad) {
        ContentValues values = new ContentValues();
        values.put("ad_id", ad.getAdId());
        values.put("ad_type", ad.getAdType());
        values.put("creative_id", ad.getCreativeId());
        values.put("cache_time", ad.getCacheTime());
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.execSQL("DELETE FROM " + table + " WHERE ad_id NOT IN (SELECT ad_id FROM " + table
                + " ORDER BY cache_time DESC LIMIT ?)", new Object[]{option.maxCount});
    }

    // Takes a load result only when all of it fits, so DbCache moves on to a tier with room.
    public StrategyResult handleResult(int type, List<Ad> ads) {
        StrategyResult r = new StrategyResult();
        if (ads == null || ads.isEmpty()) {
            r.setMessage("empty");
        } else if (getCount() + ads.size() > option.maxCount) {
            r.setMessage("full");
        } else {
            for (Ad ad : ads) {
                if (ad.getCacheTime() <= 0) ad.setCacheTime(System.currentTimeMillis());
                store(ad);
            }
            r.setSuccess(true);
            r.setMessage("stored " + ads.size());
        }
        return r;
    }

    // The ad at position pos (newest first), as a list of one, or an empty list.
    public List<Ad> queryAt(int adType, int pos, Ad topAd, boolean isGtTime) {
        return find(adType, topAd, isGtTime, null, 1, pos);
    }

    public List<Ad> query(int adType, Ad topAd, boolean isGtTime, List<String> filterIds, String source) {
        return find(adType, topAd, isGtTime, filterIds, Integer.MAX_VALUE, 0);
    }

    public boolean contains(int adType, String creativeId, Ad ad) {
        removeExpired();
        return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + table
                + " WHERE ad_type = ? AND (creative_id = ? OR ad_id = ?)", new String[]{String.valueOf(adType),
                String.valueOf(creativeId), ad == null ? "" : String.valueOf(ad.getAdId())}) > 0;
    }

    public int getCount() {
        removeExpired();
        return (int) DatabaseUtils.queryNumEntries(db, table);
    }

    // Live ads of adType, newest first, without filterIds; with isGtTime only those cached after topAd.
    protected List<Ad> find(int adType, Ad topAd, boolean isGtTime, List<String> filterIds, int limit, int offset) {
        removeExpired();
        long after = isGtTime && topAd != null ? topAd.getCacheTime() : Long.MIN_VALUE;
        List<Ad> ads = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT ad_id, ad_type, creative_id, cache_time FROM " + table
                + " WHERE ad_type = ? AND cache_time > ? ORDER BY cache_time DESC", new String[]{String.valueOf(adType), String.valueOf(after)})) {
            while (c.moveToNext() && ads.size() < limit) {
                if (filterIds != null && filterIds.contains(c.getString(0)) || offset-- > 0) continue;
                Ad ad = new Ad(c.getString(0), c.getInt(1), c.getString(2));
                ad.setCacheTime(c.getLong(3));
                ads.add(ad);
            }
        }
        return ads;
    }

    private void removeExpired() {
        db.delete(table, "cache_time <= ?", new String[]{String.valueOf(System.currentTimeMillis() - option.expireMs)});
    }
}
