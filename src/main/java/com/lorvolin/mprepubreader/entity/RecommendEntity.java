/*
 * Caches a recommendation as a list of books together with the person who recommended them.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐
 *
 */
public class RecommendEntity extends CachedModel {
    private static final long serialVersionUID = 1L;
    public List<BookEntity> books = new ArrayList<BookEntity>(); // 包含的书
    public CPEntity owner = new CPEntity();// 推荐人

    @Override
    public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel cachedModel) {
        RecommendEntity entity = (RecommendEntity) cachedModel;
        // Assigns references, so after a reload this object and the cached model share the same
        // list and owner. A change made through one shows in the other.
        this.books = entity.books;
        this.owner = entity.owner;
        return false;
    }

    @Override
    public String createKey(String str) {
        return RecommendEntity.class.getName().concat("_");
    }

}
