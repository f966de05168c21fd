/*
 * Cacheable followed entry holding cp_id, cp_name and cp_logo. createKey returns the class name
 * plus "_" for any primaryKey. reloadFromCachedModel copies all three fields from the given
 * FocusEntity and returns false.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

/**
 * Description：我的关注
 */
public class FocusEntity extends CachedModel {

    private static final long serialVersionUID = 1L;

    public String cp_id;
    public String cp_name;
    public String cp_logo;

    @Override
    public String createKey(String primaryKey) {
        return FocusEntity.class.getName().concat("_");
    }

    @Override
    public boolean reloadFromCachedModel(CacheStore store, CachedModel model) {
        FocusEntity focusEntity = (FocusEntity) model;
        this.cp_id = focusEntity.cp_id;
        this.cp_name = focusEntity.cp_name;
        this.cp_logo = focusEntity.cp_logo;

        return false;
    }
}
