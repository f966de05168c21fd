package com.lorvolin.mprepubreader.entity;

/**
 * Plain holder for order merchant and price data, all kept as strings.
 */
public class OrderDetail {

    public String merchant; /*商家名字*/
    public String woner_name; /*分类名字*/
    public String platform; /*走那个平台 MPR  第三方平台*/
    public String wonerId;/*商家id*/
    public String formPlat; /*走那个平台 MPR  第三方平台*/
    public String bookPrice; /*产品价格*/


}
