/*
 * Groups the books in a cart under one publisher, with a flag for whether that publisher group is
 * selected.
 */
package com.lorvolin.mprepubreader.entity;

import java.util.ArrayList;
import java.util.List;

public class PaperCartEntity {

    public boolean isSelected = false;//当前是否被选中
    public String publisherId;		// 出版商id
    public String publisherName;	//出版商名字
    public String publisherLogo;    //发布者Logo
    /**
     * Starts as an empty list, not null.
     */
    public List<BookEntity> bookList = new ArrayList<BookEntity>();

}
