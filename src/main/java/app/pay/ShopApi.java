package app.pay;

import app.settings.SystemUtils;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.settings.AppEnvironment;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.book.pagerconfir.PagerConfirEntity;
import com.lorvolin.mprepubreader.entity.AddressInfoEntity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.OrderDetail;
import com.lorvolin.mprepubreader.entity.OrderEntity;

import http.HttpClient2;
import http.ResultCallback;
import app.localserver.AreaManager;
import app.order2.OrderDetailEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述 :网络结果请求类
 */
public final class ShopApi {

    /**
     * 获得余额
     */
    public static void getBalance(JSONObject mRequestParam, final Handler mHandler) {
        // The path comes from the config key url.killer.balance. The reply goes to a
        // PayResultCallback that holds the original parameters, the handler and tag 5.
        String mRequesetUrl = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.balance");
        HttpClient2.post(true, false,
                mRequesetUrl, mRequestParam.toString(), new PayResultCallback(
                        mRequestParam, mHandler, 5));
    }

    /**
     * 充值比例
     */
    public static void getRechargeOptions(JSONObject mRequestParam, final Handler mHandler) {
        // Passes tag 5, the same value getBalance passes to PayResultCallback along with its own
        // parameters and handler.
        String mRequesetUrl = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.recharge.options");
        HttpClient2.post(true, false,
                mRequesetUrl, mRequestParam.toString(), new PayResultCallback(
                        mRequestParam, mHandler, 5));
    }

    /**
     * 购买
     */
    public static void buy(JSONObject mRequestParam, final Handler mHandler) {
        String mRequesetUrl = AppEnvironment.serverUrl
                + SystemUtils.getConfigProperty("url.killer.buy");
        // Same pattern as getBalance, but with tag 3 for the purchase request.
        HttpClient2.post(true, false,
                mRequesetUrl, mRequestParam.toString(), new PayResultCallback(
                        mRequestParam, mHandler, 3));
    }

    /**
     * 线上支付回调
     */
    public final void getPagerOnline(Context mContext, JSONObject mRequestParam, Handler mHandler2) {
        String mRequesetUrl = AppEnvironment.serverUrl
                + SystemUtils.getConfigProperty("url.killer.pager.online");
        // Instance method: it passes this ShopApi and the context to PayOrderCallback with 1,
        // while recharge passes 0. Call it on the object returned by getInstance.
        HttpClient2.post(true, true, mRequesetUrl, mRequestParam.toString(), new PayOrderCallback(this, mContext, mHandler2, 1));
    }

    /**
     * 微信支付
     */
    public static void payWeixin(JSONObject param, Handler mHandler2) {
        String mRequesetUrl = AppEnvironment.serverUrl
                + SystemUtils.getConfigProperty("url.killer.weixin");
        // The reply goes to ResultMessageCallback, which receives only the handler and not the
        // request parameters, unlike the PayResultCallback calls.
        HttpClient2.post(true, true, mRequesetUrl, param.toString(), new ResultMessageCallback(mHandler2));
    }

    /**
     * 兑换
     */
    public static void exchange(JSONObject mRequestParam, final Handler mHandler) {
        String mRequesetUrl = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.exchange");

        // The exchange request uses tag 4. The parameter object is passed both as the body text
        // and to the callback.
        HttpClient2.post(true, false, mRequesetUrl,
                mRequestParam.toString(), new PayResultCallback(mRequestParam, mHandler,
                        4));
    }

    /**
     * 充值
     */
    public final void recharge(Context mContext, JSONObject param, Handler mHandler2) {
        String mRequesetrechagre = AppEnvironment.serverUrl
                + SystemUtils.getConfigProperty("url.killer.recharge");
        // Same URL building as the static methods, but the reply is routed through
        // PayOrderCallback with this instance and 0, the value that separates it from
        // getPagerOnline.
        HttpClient2.post(true, true, mRequesetrechagre, param.toString(), new PayOrderCallback(this, mContext, mHandler2, 0));
    }

    /**
     * 默认地址
     */
    public static void getDefaultAddress(JSONObject mRequestParam, final Handler mHandler) {
        String mRequesetUrl = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.pagerbook.default.address");

        // Tag 0 for the default address request. Its second boolean is false, like the other
        // Handler-based reads here.
        HttpClient2.post(true, false, mRequesetUrl,
                mRequestParam.toString(), new PayResultCallback(mRequestParam, mHandler,
                        0));
    }

    /**
     * 获得纸质书详情
     */
    public static void getPagerBookDetail(JSONObject mRequestParam, Handler mHandler) {
        String mRequesetUrl = AppEnvironment.serverUrl
                + SystemUtils.getConfigProperty("url.killer.pagerbook.detail");
        // The paper-book detail request uses tag 1.
        HttpClient2.post(true, false,
                mRequesetUrl, mRequestParam.toString(), new PayResultCallback(
                        mRequestParam, mHandler,
                        1));
    }

    /**
     * 获取购物车
     *
     * @return ArrayList<PagerConfirEntity>
     */
    public static ArrayList<PagerConfirEntity> parseShopCart(String resultString) {
        // Null or empty text returns null rather than an empty list, so callers must null-check.
        // Text that parses but has no "status" array throws at status.length() inside the try, and
        // an empty list comes back.
        if (TextUtils.isEmpty(resultString)) {
            return null;
        }
        // Flattens shops, then stores, then goods into one list of rows. INTEMTYPE sets each row's
        // kind: 1 for a shop title, 0 for a good, 3 for a store freight row and 2 for a shop
        // subtotal.
        ArrayList<PagerConfirEntity> orderList = new ArrayList<PagerConfirEntity>();

        try {
            JSONObject jsonObject = new JSONObject(resultString.trim());
            JSONArray status = jsonObject.optJSONArray("status");
            // itemSubtotal sums goods over every store of the current shop and is reset after that
            // shop's subtotal row. delivery is rewritten for each store, so the last store's value
            // is what the subtotal row gets.
            double itemSubtotal = 0;
            boolean delivery = false;
            for (int i = 0; i < status.length(); i++) {
                PagerConfirEntity conFirTitle = new PagerConfirEntity();
                JSONObject jsonShop = status.getJSONObject(i);
                // Freight total for this shop only, summed over its stores and redeclared for each
                // shop.
                double itemPostPrice = 0.0;

                if (jsonShop != null) {
                    conFirTitle.wonerId = jsonShop.optString("shop_id");
                    conFirTitle.wonerName = jsonShop.optString("shop_name");
                    conFirTitle.wonerImage = jsonShop.optString("shop_logo");
                    conFirTitle.INTEMTYPE = 1;
                    // The title row is added before any goods so it leads the shop's block in the
                    // list.
                    orderList.add(conFirTitle);

                    JSONArray stores = jsonShop.optJSONArray("stores");
                    // stores and goods_list come from optJSONArray, so a shop without either
                    // throws a NullPointerException here. The catch then returns the rows built so
                    // far.
                    for (int j = 0; j < stores.length(); j++) {
                        JSONObject store = stores.getJSONObject(j);
                        JSONArray goodsList = store.optJSONArray("goods_list");
                        for (int k = 0; k < goodsList.length(); k++) {
                            JSONObject good = goodsList.getJSONObject(k);

                            PagerConfirEntity conFir = new PagerConfirEntity();
                            conFir.INTEMTYPE = 0;
                            conFir.bookId = good.optString("goods_id");
                            conFir.bookName = good.optString("book_name");
                            conFir.bookIcon = good.optString("book_cover_path");
                            conFir.stockNumber = good.optString("stock");
                            conFir.bookBuySize = good.optString("amount");

                            String bookPrice = good.optString("book_price");
                            // Price times amount: book_price "12.50" with amount "2" gives 25.0.
                            // An empty or non-numeric value throws NumberFormatException, which
                            // ends parsing with the rows built so far.
                            double total = Double.valueOf(bookPrice) * Double.valueOf(conFir.bookBuySize);
                            conFir.bookPrice = bookPrice;

                            itemSubtotal+=total;

                            // Only the last goods row of each store gets bookLineisGone true.
                            // Every other goods row is set to false explicitly.
                            if (k == goodsList.length() - 1) {
                                conFir.bookLineisGone = true;
                            } else {
                                conFir.bookLineisGone = false;
                            }
                            orderList.add(conFir);
                        }

                        // Each store must carry a numeric "freight". optString returns "" for a
                        // missing key, and Double.valueOf("") throws.
                        double freight = Double.valueOf(store.optString("freight"));

                        // A shop with a single store holding a single good gets no store row. Any
                        // other case appends a type 3 row after that store's goods, and delivery
                        // becomes true only when the shop has more than one store. Example: one
                        // store with two goods adds the row but leaves delivery false.
                        if (stores.length() == 1 && goodsList.length() == 1) {
                            delivery = false;
                        } else {
                            if (stores.length() > 1) {
                                delivery = true;
                            } else {
                                delivery = false;
                            }

                            PagerConfirEntity item = new PagerConfirEntity();
                            item.storesName = store.optString("store_name");
                            item.INTEMTYPE = 3;
                            // Built from the double's toString, so a freight of 6 becomes "6.0",
                            // not the two-decimal form used in the subtotal row.
                            item.postPrice = ""+freight;
                            orderList.add(item);
                        }

                        // Freight counts toward the shop total whether or not a store row was
                        // added for it.
                        itemPostPrice+=freight;
                    }

                }else{
                    itemPostPrice = 0.0;
                }

                /**
                 * 小计
                 */
                PagerConfirEntity item = new PagerConfirEntity();
                // Example: goods of 25.00 and 5.50 plus freight 6 give subtotal "36.50" and
                // postPriceAll "6.00". Locale.US keeps a dot as the decimal separator on any
                // device locale.
                item.INTEMTYPE = 2;
                item.delivery = delivery;
                item.subtotal = String.format(Locale.US, "%.2f",
                        itemSubtotal + itemPostPrice);
                item.postPriceAll = String.format(Locale.US, "%.2f",
                        itemPostPrice);
                // Only the last shop's subtotal row gets bottomViewisGone false. All earlier shops
                // get true.
                if (i == status.length() - 1) {
                    item.bottomViewisGone = false;
                } else {
                    item.bottomViewisGone = true;
                }
                orderList.add(item);
                // Resets the goods sum so the next shop starts from zero. itemPostPrice needs no
                // reset because it is redeclared each iteration.
                itemSubtotal = 0.0;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return orderList;
    }

    /**
     * 添加入购物车
     */
    public static void addShop(JSONObject mRequestParam, final ResultCallback mMresultCallBack) {
        String mRequesetUrl = AppEnvironment.serverUrl
                + SystemUtils.getConfigProperty("url.killer.pagerbook.addshop");
        // Uses the other HttpClient2.post overload, with the callback first and a trailing flag.
        // The reply goes straight to the caller's ResultCallback.
        HttpClient2.post(mMresultCallBack,
                mRequesetUrl, mRequestParam.toString(),
                true);
    }

    /**
     * 纸质书及默认地址确认订单
     */
    public static void confirmPagerOrder(JSONObject mRequestParam, final Handler mHandler) {
        String mRequesetUrl = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.pagerbook.confir");
        // The order confirmation for paper books and the default address uses tag 2.
        HttpClient2.post(true, false,
                mRequesetUrl, mRequestParam.toString(), new PayResultCallback(
                        mRequestParam, mHandler,
                        2));
    }

    /**
     * 已购,购买,兑换
     */
    public static void getOrderBought(JSONObject mRequestParam, ResultCallback mMresultCallBack) {
        String mRequesetUrl = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.orderbuy.ed");
        // No Handler or tag here: the caller's ResultCallback receives the reply directly.
        HttpClient2.post(true, false, mRequesetUrl, mRequestParam.toString(), mMresultCallBack);
    }

    /**
     * 解析订单数据
     */
    public static ArrayList<OrderEntity> parseOrderList(String resultString){
        // Null for empty text, but an empty list when the reply has no "status" array.
        if(TextUtils.isEmpty(resultString)) return null;

        ArrayList<OrderEntity> list = new ArrayList<OrderEntity>();
        try {
            JSONArray status = new JSONObject(resultString)
                    .optJSONArray("status");
            if (status == null) {
                return list;
            }
            for (int i = 0; i < status.length(); i++) {
                OrderEntity order = new OrderEntity();
                JSONObject jsonObject = status.getJSONObject(i);
                if (jsonObject != null) {
                    order.bookId = jsonObject.optString("goods_id");
                    order.bookName = jsonObject.optString("goods_name");
                    // The order type is kept as the raw string from "type", and optString gives ""
                    // when the key is missing.
                    order.orderTyep = jsonObject.optString("type");
                }
                // One entry per array element. An element that is not an object makes
                // getJSONObject throw, and the list built so far is returned.
                list.add(order);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析默认地址
     *
     * @return AddressInfoEntity
     */
    public static AddressInfoEntity parseAddress(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        // The entity exists before parsing starts, so any failure returns it with only the fields
        // set before the exception, never null.
        AddressInfoEntity address = new AddressInfoEntity();
        try {
            JSONObject jsonObject = new JSONObject(result.trim());
            // With no "status" object, the next line throws a NullPointerException, which is
            // caught, and an empty entity is returned.
            JSONObject status = jsonObject.optJSONObject("status");

            address.setAddressId(status.optString("id"));
            address.setRecipientName(status.optString("recipient_name"));
            address.setRecipientPhoneNum(status
                    .optString("phone_number"));
            address.setDistrictId(status.optString("area_id"));
            address.setRecipientDetailAddress(
                    status.optString("address"));
            // Must run after setDistrictId and setRecipientDetailAddress, because it reads both
            // back through their getters. It joins the region name for area_id, a comma and the
            // detail, so region "R" and address "D" give "R,D".
            address.setRecipientFullAddress(
                    AreaManager.getInstance(MPREpubReader.getInstance().getApplicationContext()).queryRegion(address.getDistrictId()).getRegionName() + ","
            + address.getRecipientDetailAddress());
            // Set last, so if the region lookup above throws, is_default stays unset on the
            // returned entity.
            address.setDefaultAddress(
                    status.optString("is_default"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * 解析订单书籍数据
     *
     * @return ArrayList<BookEntity>
     */
    public static ArrayList<BookEntity> parseOrderBooks(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        // Null for empty text, and an empty list when "status" is missing.
        ArrayList<BookEntity> orderList = new ArrayList<BookEntity>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray status = jsonObject.optJSONArray("status");
            if (status == null)
                return orderList;
            for (int i = 0; i < status.length(); i++) {
                // Each element is built as an OrderEntity and stored through the BookEntity type,
                // so callers can cast list elements back to OrderEntity.
                BookEntity order = new OrderEntity();
                JSONObject jsonGoods = status.getJSONObject(i);

                if (jsonGoods != null) {

                    order.orderType = jsonGoods.optString("order_type");

                    order.bookName = jsonGoods.optString("book_name");
                    order.bookAuthor = jsonGoods.optString("book_auth");
                    order.bookImage = jsonGoods.optString("book_cover_path");
                    order.bookProductTime = jsonGoods.optString("buy_time");

                    // Price and the other fields stay raw strings. Missing keys become "" through
                    // optString, not null.
                    order.bookPrice = jsonGoods.optString("price");

                    order.bookId = jsonGoods.optString("book_id");
                    order.bookType = jsonGoods.optString("book_type");
                    order.takeOffFlag = jsonGoods.optString("takeoff_flag");
                    order.trialFlag = jsonGoods.optString("trial_flag");
                    order.offGoodReadable = jsonGoods.optString("off_goods_readable");
                    order.publisher = jsonGoods.optString("publisher");

                }
                // One book per status element. A non-object element makes getJSONObject throw and
                // ends the list there.
                orderList.add(order);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return orderList;
    }

    /**
     * 解析已购纸质书订单: one OrderEntity per shop order, its goods in mBookList.
     */
    public static ArrayList<OrderEntity> parsePaperOrders(String result) {
        // Unlike the other parsers, this one returns an empty list, never null, for empty input.
        ArrayList<OrderEntity> orders = new ArrayList<OrderEntity>();
        if (TextUtils.isEmpty(result)) {
            return orders;
        }
        try {
            JSONArray status = new JSONObject(result).optJSONArray("status");
            // The null checks in the loop conditions let a missing "status" or "goods_list"
            // produce no rows instead of an exception. optJSONObject gives null for non-object
            // elements, and such an element still adds an empty OrderEntity.
            for (int i = 0; status != null && i < status.length(); i++) {
                OrderEntity order = new OrderEntity();
                JSONObject json = status.optJSONObject(i);
                if (json != null) {
                    order.rechargeId = json.optString("order_id");
                    order.publishId = json.optString("shop_id");
                    order.orderName = json.optString("shop_name");
                    order.pressImage = json.optString("shop_logo");
                    order.freight = json.optString("freight");
                    order.order_status = json.optString("order_status");
                    // Each order gets its own new book list, filled only with that order's goods.
                    order.mBookList = new ArrayList<>();
                    JSONArray goods = json.optJSONArray("goods_list");
                    for (int j = 0; goods != null && j < goods.length(); j++) {
                        BookEntity book = new BookEntity();
                        JSONObject good = goods.optJSONObject(j);
                        if (good != null) {
                            book.bookId = good.optString("goods_id");
                            book.bookName = good.optString("book_name");
                            book.bookImage = good.optString("book_cover_path");
                            book.bookPrice = good.optString("book_price");
                            book.bookAmount = good.optString("amount");
                        }
                        order.mBookList.add(book);
                    }
                }
                orders.add(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orders;
    }

    /**
     * 订单详情
     */
    public static void getOrderDetail(JSONObject mRequestParam,
                                      final Handler mHandler) {
        String mRequesetUrl = AppEnvironment.serverUrl
                + SystemUtils.getConfigProperty("url.killer.orderdetail");
        // Tag 8. Unlike the other Handler-based reads, the second boolean here is true.
        HttpClient2.post(true, true, mRequesetUrl, mRequestParam.toString(),
                new PayResultCallback(mRequestParam, mHandler,
                        8));
    }

    /**
     * 解析订单详情数据
     *
     * @param result
     *            服务器返回的数据
     * @return OrderDetailEntity
     */
    public static OrderDetailEntity parseOrderDetail(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        // The AreaManager is fetched from the application instance before parsing, to look up the
        // address prefix later.
        AreaManager areaManager = AreaManager.getInstance(MPREpubReader.getInstance());

        // Builds the same row layout as parseShopCart for a single shop, stored in the entity's
        // getConFir list, with the order and after-sale fields alongside.
        OrderDetailEntity orderEntity = new OrderDetailEntity();
        try {
            JSONObject jsonObject = new JSONObject(result);

            JSONObject status = jsonObject.optJSONObject("status");
            // float here versus double in parseShopCart. "%.2f" rounds for display, so 0.1f + 0.2f
            // prints as "0.30".
            float itemSubtotal = 0;
            float itemPostPrice = 0;
            boolean delivery = false;
            if (status != null) {
                orderEntity.setOrderStatus(status.optString("order_status"));
                orderEntity.setPlatform(status.optString("platform_offers"));
                orderEntity.setMerchantOffers(status.optString("merchant_offers"));
                orderEntity.setPayTime(status.optString("pay_time"));

                orderEntity.setBookPrice(status.optString("pay_money"));
                orderEntity.setMerchant(status.optString("pay_method"));
                orderEntity.setFormPlat(status
                        .optString("terminal_type"));

                orderEntity.setRecipient_name(status.optString("recipient_name"));
                orderEntity.setAddress(status.optString("address"));
                orderEntity.setAreaId(status.optString("area_id"));
                orderEntity.setPhone_number(status.optString("phone_number"));

                // Runs after setAreaId and setAddress because it uses both. The prefix is
                // prepended with no separator, so prefix "P" and address "Q" give "PQ". An empty
                // prefix leaves the address as sent.
                String prefix = areaManager.getAreaPrefix(orderEntity.getAreaId());
                if (!TextUtils.isEmpty(prefix)) {
                    orderEntity.setAddress(prefix + orderEntity.getAddress());
                }

                orderEntity.setAftersale_status(status.optString("aftersale_status"));
                orderEntity.setAftersale_refund(status.optString("aftersale_refund"));
                orderEntity.setAftersale_time(status.optString("aftersale_time"));

                PagerConfirEntity conFirTitle = new PagerConfirEntity();
                conFirTitle.wonerId = status.optString("shop_id");
                conFirTitle.wonerName = status.optString("shop_name");
                conFirTitle.wonerImage = status.optString("shop_logo");
                conFirTitle.INTEMTYPE = 1;
                orderEntity.getConFir().add(conFirTitle);
                JSONArray stores = status.optJSONArray("stores");
                // A missing "stores" array throws here. The catch then skips the subtotal row and
                // returns the entity with the fields set above.
                for (int j = 0; j < stores.length(); j++) {
                JSONObject store = stores.getJSONObject(j);
                JSONArray goodsList = store.optJSONArray("goods_list");
                for (int k = 0; k < goodsList.length(); k++) {
                    JSONObject good = goodsList.getJSONObject(k);

                    PagerConfirEntity conFir = new PagerConfirEntity();

                    conFir.INTEMTYPE = 0;
                    conFir.bookId = good.optString("goods_id");
                    conFir.bookName = good.optString("book_name");
                    conFir.bookIcon = good.optString("book_cover_path");

                    String bookPrice = good.optString("book_price");
                    String bookNumber = good.optString("amount");
                    // A missing or non-numeric price or amount throws NumberFormatException, which
                    // ends parsing before the subtotal row is added.
                    float total = Float.valueOf(bookPrice)
                            * Float.valueOf(bookNumber);

                    conFir.bookBuySize = bookNumber;
                    conFir.bookPrice = bookPrice;

                    itemSubtotal += total;
                    if (k == goodsList.length() - 1) {
                        conFir.bookLineisGone = true;
                    } else {
                        conFir.bookLineisGone = false;
                    }

                    orderEntity.getConFir().add(conFir);

                }

                float freight = Float.valueOf(store.optString("freight"));

                // Same rule as parseShopCart: no store row for a single store with a single good,
                // and delivery true only with several stores.
                if (stores.length() == 1 && goodsList.length() == 1) {
                    delivery = false;
                } else {
                    if (stores.length() > 1) {
                        delivery = true;
                    } else {
                        delivery = false;
                    }

                    PagerConfirEntity item = new PagerConfirEntity();
                    item.storesName = store.optString("store_name");
                    item.INTEMTYPE = 3;
                    item.postPrice = ""+freight;
                    orderEntity.getConFir().add(item);
                }

                // Freight is summed for every store, shown or not.
                itemPostPrice += freight;

                }

            }

            /**
             * 小计
             */
            PagerConfirEntity item = new PagerConfirEntity();
            // Added after the status block, so a reply with no "status" object still gets this row
            // with "0.00" values. An exception inside the block skips it.
            item.INTEMTYPE = 2;
            item.delivery = delivery;
            item.subtotal = String.format(Locale.US, "%.2f",
                    itemSubtotal + itemPostPrice);
            item.postPriceAll = String.format(Locale.US, "%.2f",
                    itemPostPrice);
            // Always true here, since a detail reply describes a single shop.
            item.bottomViewisGone = true;
            orderEntity.getConFir().add(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderEntity;
    }


    /**
     * 解析电子书订单详情: the shop and the offers of one e-book order, under "status".
     */
    public OrderDetail getOrderdetail(String result) {
        // Instance method that returns null for empty text, malformed JSON or a missing "status"
        // object, so callers need only a null check.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        JSONObject status;
        try {
            status = new JSONObject(result).optJSONObject("status");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        if (status == null) {
            return null;
        }
        // Fields are read with optString, so missing keys come back as "" rather than null.
        OrderDetail detail = new OrderDetail();
        detail.wonerId = status.optString("shop_id");
        detail.woner_name = status.optString("shop_name");
        detail.platform = status.optString("platform_offers");
        detail.merchant = status.optString("merchant_offers");
        detail.formPlat = status.optString("terminal_type");
        detail.bookPrice = status.optString("pay_money");
        return detail;
    }

    /**
     * 上报记录
     */
    public static void postRecord(JSONObject param, Handler mHandler2) {
        String mRequesetUrl = AppEnvironment.serverUrl
                + SystemUtils.getConfigProperty("url.killer.Record");
        // The record upload uses tag 7, with the parameter object serialized as the body and also
        // handed to the callback.
        HttpClient2.post(true, true, mRequesetUrl, param.toString(),
                new PayResultCallback(param, mHandler2, 7));

    }

    public static void buildPhone(JSONObject mRequestParam, final ResultCallback mMresultCallBack) {
        String mRequesetUrl = "https://" + AppEnvironment.serverHost + SystemUtils.getConfigProperty("url.killer.build.phone");
        HttpClient2.post(mMresultCallBack, mRequesetUrl, mRequestParam.toString(), true);
    }

    /* 确认收货API */
    public static void confirmReceive(String text, ResultCallback callback) {
        String requestUrl = AppEnvironment
                .serverUrl + SystemUtils.getConfigProperty("url.killer.confirm.pbook.receive");

        // The text is posted exactly as given, so the caller must pass an already serialized body.
        HttpClient2.post(true, false, requestUrl, text, callback);

    }

    /*获取电子书订单数量api*/
    public static void getEbookOrderCount(JSONObject text, ResultCallback callback) {
        String requestUrl = AppEnvironment
                .serverUrl + SystemUtils.getConfigProperty("url.killer.ebook.order.count");

        // The caller's ResultCallback receives the reply for the e-book order counts.
        HttpClient2.post(true, false, requestUrl, text.toString(), callback);

    }

    /*解析电子书订单数量*/
    public static HashMap parseEbookOrderCount(String result) {
        // Raw HashMap with string values. Empty text or malformed JSON returns an empty map, and
        // optString turns a missing count into "".
        HashMap hashMap = new HashMap();
        if (TextUtils.isEmpty(result)) return hashMap;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject status = jsonObject.optJSONObject("status");
            // The server keys are renamed to ebook-specific keys, so callers read
            // "pending_ebook_order_count" and "paid_ebook_order_count". A missing "status" gives
            // an empty map.
            if (status == null) return hashMap;
            hashMap.put("pending_ebook_order_count", status.optString("for_pay_count"));
            hashMap.put("paid_ebook_order_count", status.optString("pay_count"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /*获取纸质书订单数量API*/
    public static void getPbookOrderCount(JSONObject text, ResultCallback callback) {
        String requestUrl = AppEnvironment
                .serverUrl + SystemUtils.getConfigProperty("url.killer.pbook.order.count");

        // Same request pattern as getEbookOrderCount, under the paper-book config key.
        HttpClient2.post(true, false, requestUrl, text.toString(), callback);

    }

    /*解析纸质书订单数量*/
    public static HashMap parsePbookOrderCount(String result) {
        // Raw HashMap with string values. Empty text or malformed JSON returns an empty map, and
        // missing counts read as "".
        HashMap hashMap = new HashMap();
        if (TextUtils.isEmpty(result)) return hashMap;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject status = jsonObject.optJSONObject("status");
            // The keys are renamed to pbook-specific keys so both counts can sit in one map
            // without clashing. A missing "status" gives an empty map as well.
            if (status == null) return hashMap;
            hashMap.put("pending_pbook_order_count", status.optString("for_pay_count"));
            hashMap.put("paid_pbook_order_count", status.optString("pay_count"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /*获取已购纸质书订单API*/
    public static void getPaidPbookOrder(JSONObject text, ResultCallback callback) {
        String requestUrl = AppEnvironment
                .serverUrl + SystemUtils.getConfigProperty("url.killer.paid.pbook.order");

        // The reply goes straight to the caller's callback. parsePaperOrders reads "status"
        // entries with shop, freight and goods_list fields.
        HttpClient2.post(true, false, requestUrl, text.toString(), callback);
    }

    /*购买电子书API*/
    public static void buyBook(JSONObject text, ResultCallback callback) {
        String requestUrl = AppEnvironment
                .serverUrl + SystemUtils.getConfigProperty("url.killer.buy.book");
        // Same request pattern as the other ResultCallback calls, but with the second boolean
        // true, as in payWeixin and recharge.
        HttpClient2.post(true, true, requestUrl, text.toString(), callback);
    }

    /*添加订单API*/
    public static void addOrder(JSONObject text, Handler handler) {
        String requestUrl = AppEnvironment
                .serverUrl + SystemUtils.getConfigProperty("url.killer.addorder");
        // Order creation uses tag 6, with the same object used as the body and passed to the
        // callback.
        HttpClient2.post(true, false, requestUrl, text.toString(),
                new PayResultCallback(text, handler, 6));
    }

    /**
     * Public and mutable, so code that assigns it directly replaces the object getInstance
     * returns.
     */
    public static ShopApi instance;

    /**
     * Creates the object on the first call and returns the same one afterwards. The instance
     * methods recharge, getPagerOnline and getOrderdetail are reached through it.
     */
    public static ShopApi getInstance() {
        if (instance == null) {
            instance = new ShopApi();
        }

        return instance;
    }
}
