/*
 * Cacheable book record holding catalogue data, purchase and collection flags, local-file
 * location, reading position and availability windows, mostly as strings. Two BookEntity objects
 * with the same non-null bookId are equal whatever their other fields. reloadFromCachedModel
 * copies all 46 instance fields by assignment and always returns false.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

public class BookEntity extends CachedModel {
    private static final long serialVersionUID = 1L;

    /**
     * The two constants hold "0" and "1". isLocal defaults to "1", the same value as
     * IS_SERVICE_BOOK.
     */
    public static final String IS_LOAL_BOOK = "0";
    public static final String IS_SERVICE_BOOK = "1";

    public String orderType;
    /**
     * publishId starts as "" rather than null, and so does localBookPath below. isBuy starts at
     * "0" and commentFlag at -1.
     */
    public String publishId = "";
    public String bookId;
    public String bookType;
    public String bookName;
    public String bookImage;
    public String bookSize;
    public String bookPrice;

    public String bookStock;
    public String bookAmount;
    public String comment_number;
    public String in_footprint;//图书是否属于足迹
    public String footprintCount;//图书购买数量

    /**
     * isPagerBook and isSelected are real booleans defaulting to false, unlike the string flags
     * around them.
     */
    public boolean isPagerBook = false;//图书单期记录
    public String bookProductTime;//单期图书创建时间
    public String bookPerface;//单期图书简介

    public String bookAuthor; //作者
    public String bookDes; //作者介绍
    public String publisher; //出版社
    public String pressImage; //出版社Logo Url

    public String contentId; //CP方图书内容Id
    public int commentFlag = -1; //评论标签 0 未评论 1 评论
    public String isCollection;//是否为收藏

    public String isBuy = "0";// 0：未购买 1：已购买
    public String cart_flag;

    public String isLocal = "1"; //是否是离线书籍
    public String localBookPath = "";//离线书籍路径

    public String pushId;

    public boolean isSelected = false; // 是否选中

    /**
     * read_progress, last_read_cfi and last_read_cfi_end are strings set from outside and restored
     * by reload, and no code here parses them.
     */
    public String read_progress;
    public String last_read_cfi; // 最后阅读cfi
    public String last_read_cfi_end;
    public String note_source; //note标示
    public String trialFlag;//试读标识
    public String offGoodReadable;//0.有售货期 1.无售货期
    public String classification;//图书分类
    public String readNumber; //阅读数量
    public String follow_number; //关注 数量

    public String note_number; //笔记数量
    public String read_policy; //阅读策略
    /**
     * The date and time window fields and in_free_time are kept as raw strings, and this class
     * never compares them with the current time.
     */
    public String start_date;
    public String end_date;
    public String start_time;
    public String end_time;
    public String in_free_time;

    public String takeOffFlag;//下架标识

    public BookEntity() {
    }

    /**
     * Every BookEntity yields the same key, the class name plus "_", and key is not used.
     */
    @Override
    public String createKey(String key) {
        return BookEntity.class.getName() + "_";
    }

    @Override
    public boolean equals(Object o) {
        // Non-BookEntity arguments, null included, fail instanceof and return false before any
        // field is read.
        if (!(o instanceof BookEntity)) {
            return false;
        }

        BookEntity e = (BookEntity) o;

        // Matching bookIds decide equality: bookId "b7" on both sides gives true even if names or
        // prices differ. If this.bookId is null or the ids differ, the result is whatever
        // CachedModel's equals returns.
        if (this.bookId != null && this.bookId.equals(e.bookId)) {
            return true;
        }

        return super.equals(o);
    }

    /**
     * Each field is assigned from cachedModel, which must be a BookEntity or the cast throws
     * ClassCastException. All fields are Strings, booleans or ints, so no mutable object is shared
     * with cachedModel afterwards.
     */
    @Override
    public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel cachedModel) {
        this.orderType = ((BookEntity) cachedModel).orderType;
        this.bookId = ((BookEntity) cachedModel).bookId;
        this.bookImage = ((BookEntity) cachedModel).bookImage;
        this.bookName = ((BookEntity) cachedModel).bookName;
        this.bookAuthor = ((BookEntity) cachedModel).bookAuthor;
        this.bookDes = ((BookEntity) cachedModel).bookDes;
        this.publishId = ((BookEntity) cachedModel).publishId;
        this.publisher = ((BookEntity) cachedModel).publisher;
        this.bookSize = ((BookEntity) cachedModel).bookSize;
        this.isPagerBook = ((BookEntity) cachedModel).isPagerBook;
        this.bookProductTime = ((BookEntity) cachedModel).bookProductTime;
        this.bookPerface = ((BookEntity) cachedModel).bookPerface;
        this.bookPrice = ((BookEntity) cachedModel).bookPrice;
        this.bookStock = ((BookEntity) cachedModel).bookStock;
        this.bookAmount = ((BookEntity) cachedModel).bookAmount;
        this.pressImage = ((BookEntity) cachedModel).pressImage;
        this.pushId = ((BookEntity) cachedModel).pushId;

        this.contentId = ((BookEntity) cachedModel).contentId;
        this.commentFlag = ((BookEntity) cachedModel).commentFlag;
        this.isCollection = ((BookEntity) cachedModel).isCollection;
        this.isLocal = ((BookEntity) cachedModel).isLocal;
        this.in_footprint = ((BookEntity) cachedModel).in_footprint;
        this.footprintCount = ((BookEntity) cachedModel).footprintCount;

        this.isSelected = ((BookEntity) cachedModel).isSelected;

        this.read_progress = ((BookEntity) cachedModel).read_progress;
        this.last_read_cfi = ((BookEntity) cachedModel).last_read_cfi;
        this.last_read_cfi_end = ((BookEntity) cachedModel).last_read_cfi_end;
        this.note_source = ((BookEntity) cachedModel).note_source;
        this.isBuy = ((BookEntity) cachedModel).isBuy;
        this.cart_flag = ((BookEntity) cachedModel).cart_flag;

        this.bookType = ((BookEntity) cachedModel).bookType;
        this.localBookPath = ((BookEntity) cachedModel).localBookPath;
        this.trialFlag = ((BookEntity) cachedModel).trialFlag;
        this.offGoodReadable = ((BookEntity) cachedModel).offGoodReadable;
        this.classification = ((BookEntity) cachedModel).classification;
        this.readNumber = ((BookEntity) cachedModel).readNumber;
        this.comment_number = ((BookEntity) cachedModel).comment_number;
        this.follow_number = ((BookEntity) cachedModel).follow_number;
        this.note_number = ((BookEntity) cachedModel).note_number;
        this.read_policy = ((BookEntity) cachedModel).read_policy;
        this.start_date = ((BookEntity) cachedModel).start_date;
        this.end_date = ((BookEntity) cachedModel).end_date;
        this.start_time = ((BookEntity) cachedModel).start_time;
        this.end_time = ((BookEntity) cachedModel).end_time;
        this.in_free_time = ((BookEntity) cachedModel).in_free_time;
        this.takeOffFlag = ((BookEntity) cachedModel).takeOffFlag;
        return false;
    }
}
