/*
 * Cacheable owner profile with name, avatar, id, follow flag, follower count and bio. followFlag
 * and followNumber start as the string "0" rather than null. createKey ignores primaryKey and
 * returns the class name plus "_", so every instance yields the same key. reloadFromCachedModel
 * casts the given model, copies all six fields from it and returns false.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

/**
 * Description: CP信息
 */
public class CPEntity extends CachedModel {

    private static final long serialVersionUID = 1L;

    public String ownerName; // 所有者昵称
    public String ownerImage; // 作者头像
    public String ownerId; // 作者id
    public String followFlag = "0"; // 是否关注0未关注
    public String followNumber = "0"; // 粉丝数
    public String describe; // 个人简介

    @Override
    public String createKey(String primaryKey) {
        return CPEntity.class.getName().concat("_");
    }

    @Override
    public boolean reloadFromCachedModel(CacheStore store, CachedModel model) {
        CPEntity cpEntity = (CPEntity) model;

        this.ownerName = cpEntity.ownerName;
        this.ownerImage = cpEntity.ownerImage;
        this.ownerId = cpEntity.ownerId;
        this.followFlag = cpEntity.followFlag;
        this.followNumber = cpEntity.followNumber;
        this.describe = cpEntity.describe;

        return false;
    }
}
