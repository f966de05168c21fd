/*
 * Cacheable monthly activity summary: three lists of ActiveEntity actions bucketed by score tier,
 * the month's total as a string, the current level, and progress toward the next level.
 * reloadFromCachedModel copies list references rather than elements, so after a reload this object
 * and cachedModel share the same three lists.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

import java.util.ArrayList;
import java.util.List;

public class ActiveDetailEntity extends CachedModel {
    private static final long serialVersionUID = 872069858892072489L;

    /**
     * The three lists start empty rather than null, but a reload replaces them with whatever
     * cachedModel holds, null included.
     */
    public List<ActiveEntity> activeUpList = new ArrayList<ActiveEntity>();   //100分操作
    public List<ActiveEntity> activeMidList = new ArrayList<ActiveEntity>(); //50分操作
    public List<ActiveEntity> activeDownList = new ArrayList<ActiveEntity>();//20分操作
    public String totalScore;//本月活跃值
    public int curLevel;//当前活跃度等级
    public double nextLevelPercent;//去下一等级百分比
    public int nextLevelScore;//下一等级值

    public ActiveDetailEntity() {
        super();
    }

    /**
     * Returns the same key for every instance: the class name plus "_", with key unused.
     */
    @Override
    public String createKey(String key) {
        return ActiveDetailEntity.class.getName() + "_";
    }

    @Override
    public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel cachedModel) {
        this.activeUpList = ((ActiveDetailEntity) cachedModel).activeUpList;
        this.activeMidList = ((ActiveDetailEntity) cachedModel).activeMidList;
        this.activeDownList = ((ActiveDetailEntity) cachedModel).activeDownList;

        this.totalScore = ((ActiveDetailEntity) cachedModel).totalScore;
        this.curLevel = ((ActiveDetailEntity) cachedModel).curLevel;
        this.nextLevelPercent = ((ActiveDetailEntity) cachedModel).nextLevelPercent;
        this.nextLevelScore = ((ActiveDetailEntity) cachedModel).nextLevelScore;

        return false;
    }
}
