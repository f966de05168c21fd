/*
 * Caches one search hit inside a book: the chapter name, the matching text, a percentage and the
 * start and end indexes of the match.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

public class SearchContentEntity extends CachedModel {
    private static final long serialVersionUID = 2987570049928677594L;
    public String ChapterName, ChapterContent, Percent;
    /**
     * Both indexes start at -1 until a match range is assigned.
     */
    public int beginIndex = -1;
    public int endIndex = -1;


    @Override
    public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel cachedModel) {
        // Copies the name, content and both indexes; Percent keeps the value this object already
        // had.
        SearchContentEntity entity = (SearchContentEntity) cachedModel;
        this.ChapterName = entity.ChapterName;
        this.ChapterContent = entity.ChapterContent;
        this.beginIndex = entity.beginIndex;
        this.endIndex = entity.endIndex;
        return false;
    }

    @Override
    public String createKey(String str) {
        return SearchContentEntity.class.getName().concat("_");
    }
}
