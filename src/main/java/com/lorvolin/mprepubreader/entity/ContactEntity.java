/*
 * Plain holder of one contact's fields, with a getter and a setter for each. Nothing is computed
 * here.
 */
package com.lorvolin.mprepubreader.entity;

/**
 * One contact of the friend list; tvLetter is the index letter the list groups and sorts by.
 */
public class ContactEntity {
    /**
     * accountId is public, unlike the other fields, so it can be read or written directly as well
     * as through its accessors.
     */
    public String accountId;
    private String name;
    private String imgUrl;
    private String info;
    private String relation;
    /**
     * pinyin and tvLetter are stored exactly as given. This class does not derive either one from
     * the other or from name.
     */
    private String pinyin;
    private String tvLetter;

    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public String getRelation() { return relation; }
    public void setRelation(String relation) { this.relation = relation; }
    public String getPinyin() { return pinyin; }
    public void setPinyin(String pinyin) { this.pinyin = pinyin; }
    public String getTvLetter() { return tvLetter; }
    public void setTvLetter(String tvLetter) { this.tvLetter = tvLetter; }
}
