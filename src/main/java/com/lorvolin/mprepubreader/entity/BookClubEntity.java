/*
 * Cacheable book-club post combining counts and flags for likes, favorites, comments, forwards and
 * notes with nested owner, book, note and excerpt objects, plus comment and praise lists. Nested
 * objects and lists start as fresh empty instances. reloadFromCachedModel copies their references,
 * so after a reload both entities share them and a change through one shows through the other.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

import java.util.ArrayList;

public class BookClubEntity extends CachedModel{
    private static final long serialVersionUID = 1L;
    //转发，点赞，评论，详情不用传有用，应该为boolean。发读者之声（包括优质摘要，有声笔记），供图书详情用传参数true/false(是否有)和m_id，主贴收藏flag，标签 flag，主贴读者评论flag。
    public int contentType;
    public String mpId; // 公共id
    public String publishTime; //	发布时间
    /**
     * Most flags default to -1, outside the 0/1 values their comments list, so an unfilled flag
     * reads differently from an explicit 0. markFlag alone defaults to 0.
     */
    public int favoriteFlag = -1; //点赞标签 0 未点赞  1 点赞过
    public int favoriteNumber = 0; //点赞数

    public int markFlag = 0; //收藏标签 0 否  1 喜欢过的内容
    public int markNumber = 0; //收藏数

    public int commentFlag = -1; //评论标签 0 未评论 1 评论
    public int commentNum = 0; //评论数

    public int noteFlag = -1; //转发标签 0 为转发过 1 转发过
    public int noteNum = 0; //转发数

    public int oppFlag = -1; //发表独到见解 0否 1是
    public int oppNum = 0; //独到见解数

    public int shareFlag = -1; //发表笔记 0否 1是
    public int shareNum = 0; //笔记数

    /**
     * Nested objects start non-null, so callers can read their fields at once. A reload can still
     * replace them with null if cachedModel holds null.
     */
    public CPEntity owner = new CPEntity();
    public BookEntity book = new BookEntity();
    public NotesEntity note = new NotesEntity();
    public AbstractEntity abstr = new AbstractEntity();
    public ArrayList<CommentEntity> commentList = new ArrayList<CommentEntity>();//触屏版使用
    public ArrayList<UserInfoEntity> praiseList = new ArrayList<UserInfoEntity>();

    public String firstForwardFlag;
    public String sourceUserId; //原贴作者ID
    public String sourceNickName; //原贴作者昵称
    public String sourceLogoUrl; //原贴作者头像
    public String sourceReview; //原贴内容

    public String forwardNickName; //转发笔记的人
    public String forwardText; //本人转发的热评
    public String forwardId; //书友圈帖子的ID


    //此字段不显示
    public String logoUrl;
    public String fwdUserId;

    public BookClubEntity() {
    }

    /**
     * The key ignores its argument, so every BookClubEntity maps to the class name plus "_".
     */
    @Override
    public String createKey(String key) {
        return BookClubEntity.class.getName() + "_";
    }

    @Override
    public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel cachedModel) {
        // The try block covers the cast. If cachedModel is null or not a BookClubEntity, the first
        // copy throws before any field has changed, the stack trace is printed, and false is
        // returned.
        try {
            this.contentType = ((BookClubEntity) cachedModel).contentType;
            this.mpId = ((BookClubEntity) cachedModel).mpId;
            this.publishTime = ((BookClubEntity) cachedModel).publishTime;
            this.favoriteFlag = ((BookClubEntity) cachedModel).favoriteFlag;
            this.favoriteNumber = ((BookClubEntity) cachedModel).favoriteNumber;
            this.markFlag = ((BookClubEntity) cachedModel).markFlag;
            this.markNumber = ((BookClubEntity) cachedModel).markNumber;
            this.commentFlag = ((BookClubEntity) cachedModel).commentFlag;
            this.commentNum = ((BookClubEntity) cachedModel).commentNum;
            // Fields not listed here are not copied.
            this.noteFlag = ((BookClubEntity) cachedModel).noteFlag;
            this.noteNum = ((BookClubEntity) cachedModel).noteNum;
            this.oppFlag = ((BookClubEntity) cachedModel).oppFlag;
            this.oppNum = ((BookClubEntity) cachedModel).oppNum;
            this.shareFlag = ((BookClubEntity) cachedModel).shareFlag;
            this.shareNum = ((BookClubEntity) cachedModel).shareNum;
            this.logoUrl = ((BookClubEntity) cachedModel).logoUrl;

            this.sourceUserId = ((BookClubEntity) cachedModel).sourceUserId;
            this.sourceNickName = ((BookClubEntity) cachedModel).sourceNickName;
            this.sourceLogoUrl = ((BookClubEntity) cachedModel).sourceLogoUrl;
            this.sourceReview = ((BookClubEntity) cachedModel).sourceReview;

            this.firstForwardFlag = ((BookClubEntity) cachedModel).firstForwardFlag;
            this.forwardText = ((BookClubEntity) cachedModel).forwardText;
            this.forwardNickName = ((BookClubEntity) cachedModel).forwardNickName;
            this.forwardId = ((BookClubEntity) cachedModel).forwardId;
            this.fwdUserId = ((BookClubEntity) cachedModel).fwdUserId;
            // These are reference copies, not deep copies: owner, book, note, abstr, commentList
            // and praiseList become the same objects cachedModel holds.
            this.owner = ((BookClubEntity) cachedModel).owner;
            this.book = ((BookClubEntity) cachedModel).book;
            this.note = ((BookClubEntity) cachedModel).note;
            this.abstr = ((BookClubEntity) cachedModel).abstr;
            this.commentList = ((BookClubEntity) cachedModel).commentList;
            this.praiseList = ((BookClubEntity) cachedModel).praiseList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
