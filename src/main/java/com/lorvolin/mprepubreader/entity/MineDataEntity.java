/*
 * Cacheable personal profile: avatar, nickname, phone, sex, city, a set of count strings (saves,
 * notes, orders, history, follows, contacts), a footprint list, and a level and rank. Counts are
 * kept as text, so they must be parsed before any arithmetic. createKey returns the class name
 * plus "_" regardless of primaryKey. reloadFromCachedModel copies every field from the given
 * MineDataEntity and returns false.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 个人信息实体
 */
public class MineDataEntity extends CachedModel {

    private static final long serialVersionUID = 1L;

    public String logoUrl;
    public String nickName;
    public String phoneNumber;
    public String sex; // 0为男 1为女
    public String liveCity;

    public String saveNum;
    public String noteNum;
    public String orderNum;
    public String allOrderNum;
    public String historyNum;
    public String focusPublishNum;
    public String contactNum;

    /**
     * Starts as an empty ArrayList, so a fresh instance always has a list to iterate before any
     * reload.
     */
    public List<ReadHistoryEntity> footList = new ArrayList<ReadHistoryEntity>();

    // 声望 vip
    public String levelNum;
    public String rank; // vip等级

    @Override
    public String createKey(String primaryKey) {
        return MineDataEntity.class.getName().concat("_");
    }

    @Override
    public boolean reloadFromCachedModel(CacheStore store, CachedModel model) {
        MineDataEntity mineDataEntity = (MineDataEntity) model;

        // phoneNumber is copied along with the other profile fields.
        this.logoUrl = mineDataEntity.logoUrl;
        this.nickName = mineDataEntity.nickName;
        this.phoneNumber = mineDataEntity.phoneNumber;
        this.sex = mineDataEntity.sex;
        this.liveCity = mineDataEntity.liveCity;
        this.saveNum = mineDataEntity.saveNum;
        this.noteNum = mineDataEntity.noteNum;
        this.orderNum = mineDataEntity.orderNum;
        this.allOrderNum = mineDataEntity.allOrderNum;
        this.historyNum = mineDataEntity.historyNum;
        this.focusPublishNum = mineDataEntity.focusPublishNum;
        this.contactNum = mineDataEntity.contactNum;
        // This assigns the source's list reference, so both objects then share one list. An add
        // through either object shows in both, and a null source list makes this field null.
        this.footList = mineDataEntity.footList;
        this.levelNum = mineDataEntity.levelNum;
        this.rank = mineDataEntity.rank;

        return false;
    }

}
