package com.lorvolin.mprepubreader.book.pagerconfir;

import java.io.Serializable;

/**
 * Serializable so an instance can be passed whole as an Intent extra or Bundle value; every price,
 * count and stock figure is kept as a String, so callers parse before doing arithmetic.
 */
public class PagerConfirEntity implements Serializable{
    public String wonerId; //店铺
    public String wonerImage; //店铺的头像
    public String wonerName; //店铺名称
    public String bookId; //图书的id
    public String bookIcon;//图书icon
    public String bookName;//图书名称
    public String bookPrice; //图书标价
    public String bookBuySize;//图书购买件数
    public String storesName; //商店的名字
    public String stockNumber; //库存
    public String subtotal; //小计 图书总价格
    public String postPrice;//邮费
    public String postPriceAll; //总邮费
    public boolean delivery;//是否选中
    public boolean bottomViewisGone; //算价布局是否 可见
    public boolean bookLineisGone;  //最后一个的下划线 是否可见;
    public int INTEMTYPE; //类型
}
