/*
 * Caches a book's classification, price, purchase flag and favorite flag for reuse through
 * CachedModel.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

public class ReadBookMessageEntity extends CachedModel {
    private static final long serialVersionUID = 1L;
    public String classification;
    public String price;
    public String isBuy;
    public String fav_flag;

    @Override
    public String createKey(String str) {

        // Ignores the argument, so all instances share the key
        // com.lorvolin.mprepubreader.entity.ReadBookMessageEntity_.
        return ReadBookMessageEntity.class.getName().concat("_");
    }

    @Override
    public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel cachedModel) {
        // The cached model must be a ReadBookMessageEntity, or the cast throws ClassCastException.
        ReadBookMessageEntity entity = (ReadBookMessageEntity) cachedModel;
        this.fav_flag = entity.fav_flag;
        this.price = entity.price;
        this.isBuy = entity.isBuy;
        this.classification = entity.classification;
        return false;
    }


}
