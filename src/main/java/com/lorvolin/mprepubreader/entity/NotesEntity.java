/*
 * Extends the base note with the original author, personal-notebook data, playback state and
 * offline-edition fields, plus numeric codes for the note's media type. Its reloadFromCachedModel
 * first calls the inherited reload with the store and then copies the subclass fields from a
 * cached NotesEntity. Equality and hashing come unchanged from NoteBaseEntity, so two notes still
 * match by end CFI alone.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

public class NotesEntity extends NoteBaseEntity {
    private static final long serialVersionUID = 1L;
    /**
     * Numeric codes 1 to 4 for text, image, audio and video notes.
     */
    public static final int TEXT_TYPE = 1;
    public static final int IMAGE_TYPE = 2;
    public static final int AUDIO_TYPE = 3;
    public static final int VIDEO_TYPE = 4;
    public String original_user_id; /*原始用户id*/
    public String original_user_name; /*原始用户名字*/
    public String in_mynote; /*是不是写入个人笔记本*/
    public String mynoteCount; /*写入个人笔记本的数量*/
    public String bookName; /*书历中划线笔记的书名(备用字段5)*/
    public String bookImage; /*封面uri 存储用户封面和书的封面*/
    public String spackTime;/*听说时间*/
    /**
     * Starts at "-1" rather than null, so a new note has a play state before any reload sets one.
     */
    public String isPlay = "-1";/*是否播放*/
    public String takeOffFlag;/*删除标记*/
    public String userName;/*用户名字*/
    public String off_goods_readable; /*是否线下读物*/
    public String versionCode; /*集团的版本code*/
    /**
     * Hides NoteBaseEntity.versionName. Code that holds this object through a NoteBaseEntity
     * reference reads and writes the other field, not this one.
     */
    public String versionName; /*集团的版本名字*/
    public int filePosition;/*集团线下对应的页码位置*/
    public String fileName;/*集团线下的名字*/
    public String fileSize;/*集团线下的文件大小*/
    public boolean oneBookEndNote = false;
    public boolean isGoneSelectBook = false;
    public String original_user_logo;

    @Override
    public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel cachedModel) {
        // Calls the inherited reload with the store before copying. The cast below needs the
        // cached model to be a NotesEntity, or it throws ClassCastException.
        super.reload(cacheStore);
        NotesEntity entity = (NotesEntity) cachedModel;
        this.original_user_id = entity.original_user_id;
        this.original_user_name = entity.original_user_name;
        this.original_user_logo = entity.original_user_logo;
        this.in_mynote = entity.in_mynote;
        this.mynoteCount = entity.mynoteCount;
        this.bookName = entity.bookName;
        this.spackTime = entity.spackTime;
        this.isPlay = entity.isPlay;
        this.takeOffFlag = entity.takeOffFlag;
        this.isGoneSelectBook = entity.isGoneSelectBook;
        this.userName = entity.userName;
        this.bookImage = entity.bookImage;
        this.oneBookEndNote = entity.oneBookEndNote;
        this.off_goods_readable = entity.off_goods_readable;
        this.versionCode = entity.versionCode;
        this.versionName = entity.versionName;
        this.filePosition = entity.filePosition;
        this.fileSize = entity.fileSize;
        this.fileName = entity.fileName;
        return false;
    }

    @Override
    public String createKey(String str) {

        // Returns com.lorvolin.mprepubreader.entity.NotesEntity_ whatever the argument, so all
        // notes share one key that differs from the base class key.
        return NotesEntity.class.getName().concat("_");
    }

}
