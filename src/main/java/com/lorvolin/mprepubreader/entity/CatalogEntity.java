/*
 * Cacheable table-of-contents entry: title, nesting level, manifest index, target file, index
 * inside that file, and a selection flag. createKey returns the class name plus "_" whatever
 * primaryKey is, so every entry shares one key.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

/**
 * Description：目录实体类
 */
public class CatalogEntity extends CachedModel {

    private static final long serialVersionUID = 1L;

    public String title;
    public int level;
    public int source; // 目录在manifast里的下标 0 为文件0.html
    public String src; // 需要跳转的xob html文件
    public String section_index; // 所在xob文件中html的下标
    public boolean isSelect = false; // 是否被选中

    @Override
    public String createKey(String primaryKey) {
        return CatalogEntity.class.getName().concat("_");
    }

    @Override
    public boolean reloadFromCachedModel(CacheStore store, CachedModel model) {
        // A model of any other class makes this cast throw ClassCastException. All six fields are
        // copied, isSelect included, and false is returned.
        CatalogEntity catalogEntity = (CatalogEntity) model;

        this.title = catalogEntity.title;
        this.level = catalogEntity.level;
        this.source = catalogEntity.source;
        this.src = catalogEntity.src;
        this.section_index = catalogEntity.section_index;
        this.isSelect = catalogEntity.isSelect;

        return false;
    }

}
