/*
 * Caches a user's profile fields and an optional list of the user's books. reloadFromCachedModel
 * copies the profile fields and the book list reference from a cached UserInfoEntity. createKey
 * appends the given suffix to a fixed prefix, so each user can have its own cache entry. Which
 * constructor runs decides whether mBookList starts as an empty list or as null.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

import java.util.ArrayList;
import java.util.List;

public class UserInfoEntity extends CachedModel {
    private static final long serialVersionUID = 1L;
    public String userInfoId;       //用户ID
    public String userJid;          //用户Jid
    public String userInfoNickname; //用户昵称
    public String userInfoLogo;     //用户头像
    public String userInfoTime;     //用户创建时间
    public String userLevel;        //用户等级
    public String fmIcon;           //车标
    public String userInfoSex;      //用户性别：0女：1男:2未知
    public String friend_flag;      //***** 自己组装的好友类型标识符标识（1为用户创建）*****
    public String contactRefreshTime;
    public String brithDay;//yyyy--MM--dd
    public String passWord;
    public String liveCity;//居住地
    public String userInfoSign;//签名
    public String userInfoNumber;/*用户索引*/
    /**
     * Null unless the int constructor runs or a reload copies another list in.
     */
    public List<BookEntity> mBookList; //非数据库
    public String userReadBooksCount;


    @Override
    public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel cachedModel) {
        UserInfoEntity entity = (UserInfoEntity) cachedModel;
        this.userInfoId = entity.userInfoId;
        this.userJid = entity.userJid;
        this.userInfoNickname = entity.userInfoNickname;
        this.userInfoLogo = entity.userInfoLogo;
        this.userInfoTime = entity.userInfoTime;
        this.fmIcon = entity.fmIcon;
        this.userInfoSex = entity.userInfoSex;
        this.friend_flag = entity.friend_flag;
        this.contactRefreshTime = entity.contactRefreshTime;
        this.brithDay = entity.brithDay;
        this.passWord = entity.passWord;
        this.liveCity = entity.liveCity;
        this.userInfoSign = entity.userInfoSign;
        this.userInfoNumber = entity.userInfoNumber;
        // Assigns the reference, so both objects then share one list.
        this.mBookList = entity.mBookList;
        this.userReadBooksCount = entity.userReadBooksCount;
        this.userLevel = entity.userLevel;

        return false;
    }

    @Override
    public String createKey(String str) {
        // With str "1001" the key is UserInfoEntity_1001; a null str gives UserInfoEntity_null.
        return "UserInfoEntity_" + str;
    }

    /**
     * The int value is not used. Unlike the other constructors, this one starts mBookList as an
     * empty list.
     */
    public UserInfoEntity(int i) {
        mBookList = new ArrayList<BookEntity>();
    }

    public UserInfoEntity(String str) {
        super(str);
    }

    public UserInfoEntity() {
    }
}
