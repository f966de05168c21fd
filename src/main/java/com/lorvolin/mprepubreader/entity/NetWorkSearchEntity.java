/*
 * Row of a network search result: book, owner and price fields, offline and local flags, download
 * byte counters and an optional cover Bitmap. Every int index field starts at -1.
 */
package com.lorvolin.mprepubreader.entity;

import android.graphics.Bitmap;

public class NetWorkSearchEntity {

    public String bookName;
    public String bookImage;
    public String bookAuthor;
    public String bookId;
    public String bookType;
    public String takeOffFlag = "0"; //0:代表不是脱机书 1：脱机书
    public String local_path; // 书本是否存在本地
    public String isCanRead;
    public String isBook;
    public String isLocal= "1"; //1表示在线；2 脱机
    public String bookDes;
    public String ownerName;
    public String ownerImage;
    public String ownerId;
    public String bookPrice;
    public String pressImage;
    public boolean isPagerBook; //是版式书籍不是翻页书籍，只用于对版式书籍控制下载按钮的展示；
    //高亮字体
    public int bookIndex = -1;
    public int wonerIndex = -1;
    public int book_BeginIndex = -1;
    public int book_EndIndex = -1;
    public int bookautor_BeginIndex = -1;
    public int bookautor_EndIndex = -1;
    public int woner_BeginIndex = -1;
    public int woner_EndIndex = -1;

    /**
     * tolsize and currentSize are long byte counts that start at 0.
     */
    public long tolsize;
    public long currentSize;

    public int searchBookAndWonerSize;

    public Bitmap mConverIcon = null;
}
