/*
 * Extends a book entry with the recharge, totals and status data of one order, and holds the books
 * the order contains. reloadFromCachedModel first copies the order fields from a cached
 * OrderEntity. It then hands the same model to BookEntity's reload and returns whatever that call
 * returns.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

import java.util.ArrayList;

public class OrderEntity extends BookEntity {
    private static final long serialVersionUID = 1L;

    public String rechargeTime;/*充值时间*/
    public String rechargeMenory; /*充值淼币*/
    public String miliBalance;/*当前淼币*/
    public String orderName; /*订单名字*/
    public String subtotal;/*小计*/
    public String freight; /*运费*/

    public String order_status;/*订单状态 1已关闭------------0未完成-----------2已完成*/
    public String orderTyep; /*充值类型*/
    public String rechargeId;
    /**
     * Starts empty rather than null; reloadFromCachedModel does not copy it.
     */
    public ArrayList<BookEntity> mBookList = new ArrayList<>(); // 包含的书


    @Override
    public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel cachedModel) {
        OrderEntity mOrderEntity = (OrderEntity) cachedModel;
        this.rechargeTime = mOrderEntity.rechargeTime;
        this.rechargeMenory = mOrderEntity.rechargeMenory;
        this.miliBalance = mOrderEntity.miliBalance;
        this.orderName = mOrderEntity.orderName;
        this.subtotal = mOrderEntity.subtotal;
        this.freight = mOrderEntity.freight;
        this.order_status = mOrderEntity.order_status;
        this.orderTyep = mOrderEntity.orderTyep;
        // Runs after the order fields are set, so the inherited book fields load from the same
        // cached object.
        return super.reloadFromCachedModel(cacheStore, cachedModel);
    }

    @Override
    public String createKey(String str) {

        // Ignores its argument, so every order has the key
        // com.lorvolin.mprepubreader.entity.OrderEntity_.
        return OrderEntity.class.getName().concat("_");
    }


}
