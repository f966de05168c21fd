/*
 * Plain reading-history row with book name, author, read time and prefix code, all strings, built
 * through an empty no-argument constructor.
 */
package com.lorvolin.mprepubreader.entity;

public class HistoryRecordEntity {
    /**
     * 书的名称
     */
    public String bookname;

    /**
     * 书的作者
     */
    public String bookauthor;

    /**
     * readTime 阅读的时间
     */
    public String readtime;

    public String prefixcode;


    public HistoryRecordEntity() {
    }

}
