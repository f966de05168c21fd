/*
 * Describes one pager tab, either a main menu or a sub menu under it, with its shop and the
 * book-list page index that PublishListLoader advances. Main menus keep sub id "-1". createKey
 * prefixes keys with "PublishTitleMenuEntity_", and reloadFromCachedModel copies every field from
 * a cached instance.
 */
package com.lorvolin.mprepubreader.publishstore;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;


public class PublishTitleMenuEntity extends CachedModel {

    public String titleIndexPager_main_Id = "-1";
    public String titleIndexPagerId_sub_Id = "-1";

    public String titleMenuText;

    public String shopId;

    public int indexPageIndex = 0;

    @Override
    public final String createKey(String key) {
        return "PublishTitleMenuEntity_".concat(key);
    }

    @Override
    public final boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel model) {
        PublishTitleMenuEntity entity = (PublishTitleMenuEntity) model;

        this.titleIndexPager_main_Id = entity.titleIndexPager_main_Id;
        this.titleIndexPagerId_sub_Id = entity.titleIndexPagerId_sub_Id;
        this.titleMenuText = entity.titleMenuText;
        this.indexPageIndex = entity.indexPageIndex;

        this.shopId = entity.shopId;

        return false;
    }
}
