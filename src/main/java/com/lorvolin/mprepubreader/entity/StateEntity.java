/*
 * Caches one activity feed item: its owner, the book, note or abstract it concerns, the forward
 * details, and its comments and likes. reloadFromCachedModel copies these from a cached
 * StateEntity. It assigns the nested objects and lists by reference, so after a reload both items
 * point to the same instances.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

import java.util.ArrayList;

public class StateEntity extends CachedModel {
    private static final long serialVersionUID = 1L;
    /**
     * contentType starts at 0, shareFlag at -1 and shareNum at 0; the reload does not touch
     * shareFlag, shareNum or logoUrl.
     */
    public int contentType = 0;
    public String mpId;
    public String time;
    public String date;
    public String forwardText; // 转发 主人加的评论
    public String forwardNickName; // 转发书 的 主人
    public String forwardId; // 转发 主人id
    public String fwdUserId;
    public String logoUrl; // 被转发  头像地址
    /**
     * The nested objects and lists start as empty instances, so a new item never holds null here
     * until something assigns it.
     */
    public CPEntity owner = new CPEntity();// 推荐人
    public BookEntity book = new BookEntity();// 书籍
    public NotesEntity note = new NotesEntity();// 笔记
    public AbstractEntity abstr = new AbstractEntity();// 摘要
    public ArrayList<CommentEntity> commentList = new ArrayList<CommentEntity>(); // 评论
    public ArrayList<UserInfoEntity> praiseList = new ArrayList<UserInfoEntity>();// 点赞
    public int shareFlag = -1;
    public int shareNum = 0;

    @Override
    public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel cachedModel) {
        StateEntity entity = (StateEntity) cachedModel;
        this.contentType = entity.contentType;
        this.mpId = entity.mpId;
        this.time = entity.time;
        this.date = entity.date;
        this.forwardText = entity.forwardText;
        this.forwardNickName = entity.forwardNickName;
        this.forwardId = entity.forwardId;
        this.fwdUserId = entity.fwdUserId;
        this.owner = entity.owner;
        this.book = entity.book;
        this.note = entity.note;
        this.abstr = entity.abstr;
        this.commentList = entity.commentList;
        this.praiseList = entity.praiseList;
        return false;
    }

    @Override
    public String createKey(String str) {
        // All items share the key com.lorvolin.mprepubreader.entity.StateEntity_, whatever the
        // argument.
        return StateEntity.class.getName().concat("_");
    }

}
