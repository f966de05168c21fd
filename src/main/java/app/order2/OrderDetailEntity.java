package app.order2;

import java.util.ArrayList;

/**
 * One paper-book order as ShopApi.parseOrderDetail reads it: the screen reads the public fields,
 * the parser fills them through the setters named after the JSON keys.
 */
public class OrderDetailEntity {
    public String serviceStatus; /* order_status: "2" = shipped, receipt can be confirmed */
    public String platform; /* platform_offers */
    public String merchantPrice; /* merchant_offers */
    public String time; /* pay_time */
    public String bookPrice; /* pay_money */
    public String merchant; /* pay_method */
    public String formPlat; /* terminal_type */
    public String consignees;
    public String address;
    public String areaId;
    public String phone;
    public String refundStatus; /* aftersale_status: 0 none, 1 refunding, 2 refunded, 3 closed */
    public String refundPrice;
    public String refundTime;
    /** PagerConfirEntity rows: header, goods, freight and subtotal. */
    public ArrayList items = new ArrayList();

    public ArrayList getConFir() {
        return items;
    }

    public void setOrderStatus(String orderStatus) {
        this.serviceStatus = orderStatus;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setMerchantOffers(String merchantOffers) {
        this.merchantPrice = merchantOffers;
    }

    public void setPayTime(String payTime) {
        this.time = payTime;
    }

    public void setBookPrice(String bookPrice) {
        this.bookPrice = bookPrice;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public void setFormPlat(String formPlat) {
        this.formPlat = formPlat;
    }

    public void setRecipient_name(String recipientName) {
        this.consignees = recipientName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setPhone_number(String phoneNumber) {
        this.phone = phoneNumber;
    }

    public void setAftersale_status(String status) {
        this.refundStatus = status;
    }

    public void setAftersale_refund(String refund) {
        this.refundPrice = refund;
    }

    public void setAftersale_time(String time) {
        this.refundTime = time;
    }
}
