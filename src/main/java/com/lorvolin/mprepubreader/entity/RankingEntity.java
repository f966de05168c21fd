package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

/**
 * 排名
 */
public class RankingEntity extends CachedModel {
    /**
     * All ranking values are strings as received. Any numeric use requires parsing.
     */
    public String nextPecent;/*等级前后进度百分比*/
    public String nextScore;/*等级差值*/
    public String level;/*当前等级*/
    public String rankName;/*等级名字*/
    public String userId;
    public String ownerName;/*用户昵称*/
    public String ownerUrl;/*用户Logo*/
    public String rank;/*名次*/
    public String activeNum;/*活跃数值*/

	/*getter&&setter*/
    /**
     *
     * return the nextPecent
     */

    public String getNextPecent() {
        return nextPecent;
    }


    /**
     * @param nextPecent
     * the nextPecent to set
     */

    public void setNextPecent(String nextPecent) {
        this.nextPecent = nextPecent;
    }


    /**
     *
     * return the nextScore
     */

    public String getNextScore() {
        return nextScore;
    }


    /**
     * @param nextScore
     * the nextScore to set
     */

    public void setNextScore(String nextScore) {
        this.nextScore = nextScore;
    }


    /**
     *
     * return the level
     */

    public String getLevel() {
        return level;
    }


    /**
     * @param level
     * the level to set
     */

    public void setLevel(String level) {
        this.level = level;
    }


    /**
     *
     * return the rankName
     */

    public String getRankName() {
        return rankName;
    }


    /**
     * @param rankName
     * the rankName to set
     */

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }


    /**
     *
     * return the userId
     */

    public String getUserId() {
        return userId;
    }


    /**
     * @param userId
     * the userId to set
     */

    public void setUserId(String userId) {
        this.userId = userId;
    }


    /**
     *
     * return the ownerName
     */

    public String getOwnerName() {
        return ownerName;
    }


    /**
     * @param ownerName
     * the ownerName to set
     */

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }


    /**
     *
     * return the ownerUrl
     */

    public String getOwnerUrl() {
        return ownerUrl;
    }


    /**
     * @param ownerUrl
     * the ownerUrl to set
     */

    public void setOwnerUrl(String ownerUrl) {
        this.ownerUrl = ownerUrl;
    }


    /**
     *
     * return the rank
     */

    public String getRank() {
        return rank;
    }


    /**
     * @param rank
     * the rank to set
     */

    public void setRank(String rank) {
        this.rank = rank;
    }


    /**
     *
     * return the activeNum
     */

    public String getActiveNum() {
        return activeNum;
    }


    /**
     * @param activeNum
     * the activeNum to set
     */

    public void setActiveNum(String activeNum) {
        this.activeNum = activeNum;
    }


    /**
     *
     * return the serialversionuid
     */

    public static long getSerialversionuid() {
        // Exposes the private serialVersionUID declared below.
        return serialVersionUID;
    }

    private static final long serialVersionUID = -3780438235866206754L;

    /*CachedModel*/
    @Override
    public String createKey(String suffix) {
        // Key is per user, for example userId "42" gives "42_myrank". A null userId yields
        // "null_myrank".
        return userId + "_myrank";
    }


    @Override
    public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel model) {
        final RankingEntity cacheEntity = (RankingEntity) model;
        this.userId = cacheEntity.userId;
        this.nextPecent = cacheEntity.nextPecent;
        this.nextScore = cacheEntity.nextScore;
        this.rankName = cacheEntity.rankName;
        this.ownerName = cacheEntity.ownerName;
        this.ownerUrl = cacheEntity.ownerUrl;
        this.rank = cacheEntity.rank;
        this.level = cacheEntity.level;
        this.activeNum = cacheEntity.activeNum;
        return false;
    }
}
