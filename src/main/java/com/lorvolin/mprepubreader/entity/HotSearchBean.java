/*
 * Cacheable hot-search term holding one string; reload copies that string from another
 * HotSearchBean and returns false.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

/**
 * 热搜实体
 */

public class HotSearchBean extends CachedModel {
    private static final long serialVersionUID = 7918073449296696984L;
    public String hotSearch;

    @Override
    public String createKey(String primaryKey) {
        // String.valueOf on a Class gives "class " plus the full name. The key is therefore "class
        // com.lorvolin.mprepubreader.entity.HotSearchBean_", unlike the getName() keys the other
        // entities build.
        return String.valueOf(HotSearchBean.class) + "_";
    }

    @Override
    public boolean reloadFromCachedModel(CacheStore store, CachedModel model) {
        HotSearchBean hotSearchBean = (HotSearchBean) model;
        this.hotSearch = hotSearchBean.hotSearch;
        return false;
    }
}
