/*
 * Holds one excerpt record as public string fields for the CachedModel cache: book, content and
 * excerpt ids, source, publish time, start_cfi and end_cfi, take_off_flag, and the original user's
 * id, name and logo. createKey builds the cache key, and reloadFromCachedModel refills this object
 * from another cached instance.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

/**
 * 摘要
 *
 */
public class AbstractEntity extends CachedModel {
    private static final long serialVersionUID = 1L;
    public String book_id;
    public String content_id;
    public String abstract_id;
    public String abstract_source;
    public String publish_time;
    public String start_cfi;
    public String end_cfi;
    public String take_off_flag;

    public String original_user_id;
    public String original_user_name;
    public String original_user_logo;
    public String abs_id;

    /**
     * Ignores key and returns the class name plus "_", so every AbstractEntity maps to the same
     * cache key.
     */
    @Override
    public String createKey(String key) {
        return AbstractEntity.class.getName() + "_";
    }

    /**
     * Copies all twelve string fields from cachedModel and always returns false. cachedModel must
     * be an AbstractEntity, or the first cast throws ClassCastException.
     */
    @Override
    public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel cachedModel) {

        this.original_user_id = ((AbstractEntity) cachedModel).original_user_id;
        this.original_user_name = ((AbstractEntity) cachedModel).original_user_name;
        this.original_user_logo = ((AbstractEntity) cachedModel).original_user_logo;
        this.abs_id = ((AbstractEntity) cachedModel).abs_id;
        this.book_id = ((AbstractEntity) cachedModel).book_id;
        this.content_id = ((AbstractEntity) cachedModel).content_id;
        this.abstract_id = ((AbstractEntity) cachedModel).abstract_id;
        this.abstract_source = ((AbstractEntity) cachedModel).abstract_source;

        this.publish_time = ((AbstractEntity) cachedModel).publish_time;
        this.start_cfi = ((AbstractEntity) cachedModel).start_cfi;
        this.end_cfi = ((AbstractEntity) cachedModel).end_cfi;
        this.take_off_flag = ((AbstractEntity) cachedModel).take_off_flag;

        return false;
    }
}
