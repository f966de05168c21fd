/*
 * Cacheable header data for the add-to-favorites screen. It holds the sharing user, the book, note
 * fields (type, media URL, duration, video cover, text, CFI start and end) and study-track fields
 * (participant list, CFI range, ids), all as strings. createKey ignores primaryKey and returns the
 * class name plus "_". reloadFromCachedModel fills this object from another instance of the same
 * class and returns false.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

/**
 * 添加收藏界面 头部 内容
 */
public class CollectionFormFriend extends CachedModel {

    private static final long serialVersionUID = 1L;

    public String userImage;
    public String userName;
    public String userId;

    public String bookId;
    public String bookName;

    public String noteId;
    public String content_type;

    // 笔记
    public String note_source_content; // 用户笔记的原文内容
    /**
     * take_off_flag, takeoff_flag and book_takeoff_flag are three separate fields. Of the three,
     * reloadFromCachedModel copies only book_takeoff_flag.
     */
    public String take_off_flag;
    public String takeoff_flag; // 是否脱机可用
    public String book_takeoff_flag;
    public String off_goods_readable; // 能否在脱机下阅读
    public String note_type;
    public String note_mut_url;
    public String note_mut_duration;
    public String note_video_cover_path;
    public String note_content;
    public String cfi_start_pos;
    public String cfi_end_pos;
    public String trialFlag; // 是否免费的标记 0 为正版 、1为免费

    // 学习轨迹
    public String studyContents; //多段播放的书友列表
    public String studybeginCfi; //朗读开始cfi
    public String studyendCfi; //朗读结束cfi
    public String studyID;//某一段朗读录音的ID
    public String friendContentId; //某一段朗读录音在服务器上的ID


    public String sendTime;// 发布时间

    @Override
    public String createKey(String primaryKey) {
        return CollectionFormFriend.class.getName().concat("_");
    }

    @Override
    public boolean reloadFromCachedModel(CacheStore store, CachedModel model) {
        // A model of another class makes this cast throw ClassCastException. The steps below copy
        // 23 of the 26 data fields. take_off_flag, takeoff_flag and trialFlag are not copied, so
        // they keep whatever values this instance already had.
        CollectionFormFriend collectionFormFriend = (CollectionFormFriend) model;

        this.sendTime = collectionFormFriend.sendTime;

        this.content_type = collectionFormFriend.content_type;
        this.userName = collectionFormFriend.userName;
        this.userId = collectionFormFriend.userId;
        this.userImage = collectionFormFriend.userImage;
        this.bookId = collectionFormFriend.bookId;
        this.book_takeoff_flag = collectionFormFriend.book_takeoff_flag;
        this.bookName = collectionFormFriend.bookName;
        this.noteId = collectionFormFriend.noteId;
        this.note_source_content = collectionFormFriend.note_source_content;
        this.note_type = collectionFormFriend.note_type;
        this.note_mut_url = collectionFormFriend.note_mut_url;
        this.note_mut_duration = collectionFormFriend.note_mut_duration;
        this.note_video_cover_path = collectionFormFriend.note_video_cover_path;
        this.note_content = collectionFormFriend.note_content;
        this.cfi_start_pos = collectionFormFriend.cfi_start_pos;
        this.cfi_end_pos = collectionFormFriend.cfi_end_pos;
        this.studyID = collectionFormFriend.studyID;
        this.friendContentId = collectionFormFriend.friendContentId;
        this.studyContents = collectionFormFriend.studyContents;
        this.studybeginCfi = collectionFormFriend.studybeginCfi;
        this.studyendCfi = collectionFormFriend.studyendCfi;
        this.off_goods_readable = collectionFormFriend.off_goods_readable;

        return false;
    }

}
