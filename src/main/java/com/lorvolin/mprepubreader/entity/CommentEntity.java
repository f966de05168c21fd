/*
 * Cacheable comment as fetched: its id and type, the commenting user, content and time, the reply
 * target, and the note and book it belongs to, all as strings. createKey ignores primaryKey and
 * returns the class name plus "_", so every instance maps to one key. reloadFromCachedModel casts
 * the given model, copies all thirteen data fields from it and returns false.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

/**
 * 评论 获取 到的 内容
 */
public class CommentEntity extends CachedModel {

    private static final long serialVersionUID = 1L;
    public String commentId;
    public String commentType;

    public String commentUserid;
    public String commentUsername;
    public String commentUserimage;
    public String commentUsertype;

    public String commentContent;
    public String commentTime;

    public String commentReplyid;
    public String commentReplyname;
    /**
     * The status is a string: "0" means not replied, "1" means replied. It is copied on
     * reload.
     */
    public String commentReplytype; // 0 为未回复 、 1 为已回复

    public String commentNoteId;
    public String commentBookId;

    @Override
    public String createKey(String primaryKey) {
        return CommentEntity.class.getName().concat("_");
    }

    @Override
    public boolean reloadFromCachedModel(CacheStore store, CachedModel model) {
        // Passing a model of any other class makes this cast throw ClassCastException before any
        // field is copied.
        CommentEntity commentEntity = (CommentEntity) model;

        this.commentId = commentEntity.commentId;
        this.commentType = commentEntity.commentType;
        this.commentUserid = commentEntity.commentUserid;
        this.commentUsername = commentEntity.commentUsername;
        this.commentUserimage = commentEntity.commentUserimage;
        // commentUsertype and commentReplytype are among the copied fields as well.
        this.commentUsertype = commentEntity.commentUsertype;
        this.commentReplytype = commentEntity.commentReplytype;
        this.commentContent = commentEntity.commentContent;
        this.commentTime = commentEntity.commentTime;
        this.commentReplyid = commentEntity.commentReplyid;
        this.commentReplyname = commentEntity.commentReplyname;
        this.commentNoteId = commentEntity.commentNoteId;
        this.commentBookId = commentEntity.commentBookId;

        return false;
    }

}
