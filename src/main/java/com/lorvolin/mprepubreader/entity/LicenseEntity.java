package com.lorvolin.mprepubreader.entity;

import java.io.Serializable;

/**
 * @description 授权拆看实体类
 */
public class LicenseEntity implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized licenses readable across builds while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -7332696157928294112L;
    /**
     * 阅读方式 字段一览
     */
    /** 时间拆看 */
    public static final String READE_TYPRE_TIME_LIMITED = "time_limited";
    /** 按章节拆看(试读) */
    public static final String READE_TYPRE_CHAPTER = "samples";
    /** 按百分比拆看 */
    public static final String READE_TYPRE_PERCENT = "arbitrary_percent";
    /** 天数拆看 */
    public static final String READE_TYPRE_DAY_LIMITED = "day_limited";
    /** 免费款拆看 */
    public static final String READE_TYPRE_FREE = "free";
    public String book_md5; // 三方书md5码
    public String bookId; // 书籍规格id
    public String contentId;
    public String localSavePath;
    /**
     * This holds one of the READE_TYPRE_* values above.
     */
    public String type; // 书籍阅读方式 key值

    public String bookAutor; // 书籍作者
    public String bookName; // 书籍名称
    public String bookDownLoadPath; // 书籍下载地址
    public String bookKey; // 书籍unique_key (文件md5值)
    public String in_free_time; // 授权时间 in_free_time

    public String start_time; // 开始授权时间
    public String end_time; // end_time 结束授权时间
    /**
     * This is the percentage used with READE_TYPRE_PERCENT, kept as a string.
     */
    public String percent; // price_ratio 比例
    public boolean isLocalBook = false; // 是否是本地书籍
    public String start_date;
    public String end_date;

    /**
     * This defaults to true, unlike isLocalBook.
     */
    public boolean isOperatl = true;
    /**
     * start_point and end_point come with no default and stay null until set.
     */
    public String start_point;
    public String end_point;

}
