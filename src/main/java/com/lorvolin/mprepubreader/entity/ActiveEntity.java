/*
 * Cacheable single activity action, with type, score, times, desc and status all kept as strings
 * exactly as received.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

/**
 * 活跃度
 *
 */
public class ActiveEntity extends CachedModel {
    private static final long serialVersionUID = 7426754388777150135L;
    public String type;   //行为类型，IMPORTANT 重要,MIDDLE 中置，GENTNESS 轻微
    public String score;//分数
    public String times;//次数
    public String desc;//描述
    public String status;//0:未活跃 1:已活跃

    /**
     * Returns one fixed key for every instance. reloadFromCachedModel below copies all five fields
     * and returns false.
     */
    @Override
    public String createKey(String key) {
        return ActiveEntity.class.getName() + "_";
    }

    @Override
    public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel cachedModel) {
        this.type = ((ActiveEntity) cachedModel).type;
        this.score = ((ActiveEntity) cachedModel).score;

        this.times = ((ActiveEntity) cachedModel).times;
        this.desc = ((ActiveEntity) cachedModel).desc;
        this.status = ((ActiveEntity) cachedModel).status;
        return false;
    }
}
