/*
 * Book entry for the filter list; it extends BookEntity with a boxed isChecked flag that starts
 * true.
 */
package com.lorvolin.mprepubreader.entity;

/**
 * Class Note: 亲友圈筛选用的书籍
 */
public class FilterBookEntity extends BookEntity {

    public Boolean isChecked = true;

    private static final long serialVersionUID = 1L;
}
