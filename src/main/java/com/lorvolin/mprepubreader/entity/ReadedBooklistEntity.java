/*
 * Caches one read book's id, name, cover and progress under a key built from a suffix the caller
 * gives.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

public class ReadedBooklistEntity extends CachedModel {
    private static final long serialVersionUID = 1L;
    public String goods_id;
    public String book_name;
    public String book_cover;
    public String read_progress;

    public ReadedBooklistEntity() {}

    public ReadedBooklistEntity(String str) {
        super(str);
    }

    @Override
    public String createKey(String str) {

        // Unlike most entities here, the key depends on the argument: "7" gives
        // ReadedBooklistEntity_7, and null gives ReadedBooklistEntity_null.
        return "ReadedBooklistEntity_" + str;
    }

    @Override
    public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel cachedModel) {
        // The cached model must be a ReadedBooklistEntity, or the cast throws ClassCastException.
        ReadedBooklistEntity entity = (ReadedBooklistEntity) cachedModel;
        this.goods_id = entity.goods_id;
        this.book_name = entity.book_name;
        this.book_cover = entity.book_cover;
        this.read_progress = entity.read_progress;
        return false;

    }

}
