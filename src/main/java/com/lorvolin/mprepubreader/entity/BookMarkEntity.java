package com.lorvolin.mprepubreader.entity;

import java.io.Serializable;

/**
 * Description：书签实体类
 */
public class BookMarkEntity implements Serializable {

    /**
     * Bookmark for one position in one book. Its location is kept three ways: progress,
     * section/item/text indexes, and a CFI.
     */
    public int id; // id 唯一标示
    public String bookId; // 每本书有个唯一id标示
    public String bookMarkProgress; // 书签处阅读进度
    public String text; // 书签处的段落第一个字
    public boolean isCurrentPage; // 是否是当前页书签
    /**
     * This is an index into pageTextlist. It is only meaningful together with itemIndex and
     * sectionIndex from the same pagination.
     */
    public int textIndex; // 文字起始第一个字 pageTextlist中的位置
    public String bookMarkTime; // 书签添加时间
    public int sectionIndex; // manifast中的下标
    public int itemIndex; // pageTextlist中的下标
    /**
     * This is not filled by the class itself, so it stays null until the creator sets it.
     */
    public String userId;
    public String bookMarkCfi;
}
