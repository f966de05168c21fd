/*
 * Filter options for the friends-circle feed, held as a type list and a book list that both start
 * empty rather than null.
 */
package com.lorvolin.mprepubreader.entity;

import java.util.ArrayList;

/**
 * Class Note: 亲友圈筛选条件
 */
public class BookFriendFilterEntity {
    public ArrayList<FilterTypeEntity> typeList = new ArrayList<FilterTypeEntity>();
    public ArrayList<FilterBookEntity> bookList = new ArrayList<FilterBookEntity>();
}
