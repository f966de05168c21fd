/*
 * Holds one publisher-store book as parsed by BookListCallback and stored through the CachedModel
 * cache. createKey builds its cache key, and reloadFromCachedModel copies the book and style
 * fields from a cached instance into this one.
 */
package com.lorvolin.mprepubreader.publishstore;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;


public class PublishBookEntity extends CachedModel {

    /**
     * 序列号
     */
    private static final long serialVersionUID = 1L;
    public String bookName;
    public String bookImage;
    public String bookId;
    public String bookType = "epub";
    public String bookAuthor;
    public String bookDescribe;

    public String styleText1;
    public String styleText2;
    public String styleText3;

    public String pushId;

    @Override
    public final String createKey(String s) {
        // For the key "42" this returns "PublishEntity_42".
        return "PublishEntity_".concat(s);
    }

    @Override
    public final boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel model) {
        PublishBookEntity entity = (PublishBookEntity) model;
        this.bookName = entity.bookName;
        this.bookImage = entity.bookImage;
        this.bookId = entity.bookId;
        this.bookType = entity.bookType;
        this.bookAuthor = entity.bookAuthor;
        this.bookDescribe = entity.bookDescribe;

        this.styleText1 = entity.styleText1;
        this.styleText2 = entity.styleText2;
        this.styleText3 = entity.styleText3;


        return false;
    }
}
