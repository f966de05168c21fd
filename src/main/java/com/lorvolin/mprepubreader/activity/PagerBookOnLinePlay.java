/*
 * Confirms and pays for a paper-book order. It lists the order rows passed in the intent, shows
 * the total price, and lets the user pick Alipay or WeChat. With Alipay selected, the send button
 * builds an order request from the address entity and the book list, and ShopApi sends it with
 * responseHandler for the reply. jumpToPayDone is the success step: it broadcasts completion,
 * opens PayDone and closes this screen.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.book.pagerconfir.PagerConfirEntity;
import com.lorvolin.mprepubreader.book.pagerconfir.WonerMessage;
import com.lorvolin.mprepubreader.entity.AddressInfoEntity;
import com.lorvolin.mprepubreader.pay.PayDone;

import app.adapter.BookOrOwnerAdapter;
import app.audio.FileUtils;
import app.pay.ShopApi;
import app.settings.AppPrefs;
import app.pay.packet.StatusBarUtils;
import app.util.ToastUtils;
import viewutil.DisplayUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PagerBookOnLinePlay extends Activity implements View.OnClickListener {

    private ArrayList onLineData;
    private ListView ownerListView;
    private BookOrOwnerAdapter ownerAdapter;
    private ArrayList items;
    private ArrayList bookMessages;
    private String allPrice;
    private View footerView;
    private View aliSelectIcon;
    private View wxSelectIcon;
    private TextView numbersText;
    private TextView totalPriceText;
    private TextView aliText;
    private TextView wxText;

    public static final int DEFAULT_PAY_TYPE = 0;
    /**
     * 1 selects Alipay and 2 selects WeChat; the screen starts on Alipay, and the two footer
     * options switch between them.
     */
    private int payType = 1;
    private ShopApi payService;
    private Handler responseHandler = new ActivityMessageHandler(this, 20);
    private AddressInfoEntity addressInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager_book_onlineplay);
        StatusBarUtils.setStatusBar(this);
        footerView = LayoutInflater.from(this).inflate(R.layout.pager_online_bottomview, null);
        aliSelectIcon = footerView.findViewById(R.id.aili_select_icon);
        wxSelectIcon = footerView.findViewById(R.id.wx_select_icon);
        aliText = (TextView) footerView.findViewById(R.id.aili_text);
        wxText = (TextView) footerView.findViewById(R.id.weixin_text);


        ownerListView = (ListView) findViewById(R.id.woner_list);
        // The footer, which holds the payment choice, is added before setAdapter so it always sits
        // under the order rows.
        ownerListView.addFooterView(footerView);

        numbersText = (TextView) findViewById(R.id.moner_numbers);
        totalPriceText = (TextView) findViewById(R.id.all_show_price);

        footerView.findViewById(R.id.ali_view).setOnClickListener(this);
        footerView.findViewById(R.id.weixin_view).setOnClickListener(this);
        findViewById(R.id.send_play).setOnClickListener(this);
        findViewById(R.id.titlebar_img_btn_left).setOnClickListener(this);


        Intent intent = getIntent();
        if (intent != null) {
            // onLineData fills the list, allPrice is shown as the total, address_entity supplies
            // the recipient fields and book_message supplies the goods list for the request.
            onLineData = (ArrayList) intent.getSerializableExtra("onLineData");
            allPrice = intent.getStringExtra("allPrice");
            addressInfo = intent.getParcelableExtra("address_entity");
            bookMessages = (ArrayList) intent.getSerializableExtra("book_message");
        }

        if (items == null) {
            items = new ArrayList();
        } else {
            items.clear();
        }
        if (ownerAdapter == null) {
            ownerAdapter = new BookOrOwnerAdapter(items, this);
        }
        ownerListView.setAdapter(ownerAdapter);

        if (onLineData != null && onLineData.size() > 0) {
            ((WonerMessage) onLineData.get(onLineData.size() - 1)).isShowLine = false;
            items.addAll(onLineData);
            ownerAdapter.notifyDataSetChanged();
        }

        if (allPrice != null) {
            numbersText.setText(allPrice);
            // The price string is shown twice: raw in the count field, and after the currency
            // symbol from ren_minbi in the total field.
            String rmb = getString(R.string.ren_minbi) + allPrice;
            totalPriceText.setText(rmb);
        }

        payService = ShopApi.getInstance();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.send_play) {
            // Without a network connection a toast is shown and no request is built.
            if (!DisplayUtils.isNetworkAvailable(this)) {
                ToastUtils.show(R.string.not_notework, Toast.LENGTH_SHORT);
            } else {
                if (1 == payType) {//支付宝

                    JSONObject jsonobj = new JSONObject();
                    try {
                        jsonobj.put("p_version", "1");
                        jsonobj.put("user_id", AppPrefs.getInstance().getUserId());
                        jsonobj.put("name", addressInfo.getRecipientName());
                        jsonobj.put("phone_number", addressInfo.getRecipientPhoneNum());
                        jsonobj.put("area_id", addressInfo.getDistrictId());
                        jsonobj.put("address", addressInfo.getRecipientDetailAddress());
                        jsonobj.put("pay_terminal_serial", FileUtils.getDeviceSerial());
                        jsonobj.put("pay_terminal_type", "Android Phone");
                        jsonobj.put("pay_platform", "alipay");

                        // One entry per book message, in list order, each holding the goods_id and
                        // goods_num taken from the entity's bookId and bookBuySize.
                        JSONArray goodsArrayList = new JSONArray();
                        for (int i = 0; i < bookMessages.size(); i++) {
                            JSONObject mJson = new JSONObject();
                            PagerConfirEntity entity = (PagerConfirEntity) bookMessages.get(i);
                            mJson.put("goods_id", entity.bookId);
                            mJson.put("goods_num", entity.bookBuySize);
                            goodsArrayList.put(i, mJson);
                        }
                        jsonobj.put("goods_list", goodsArrayList);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The reply arrives on responseHandler; this screen does not track it or block
                    // repeat taps.
                    payService.getPagerOnline(this, jsonobj, responseHandler);


                } else if (2 == payType) {//微信
                    // Choosing WeChat only shows a toast here; no request is sent.
                    ToastUtils.show("微信支付");
                }
            }
        } else if (R.id.ali_view == view.getId()) {//支付宝
            // Taps on the already selected option do nothing. Otherwise the tick and the black
            // text move to the chosen option, and the other option takes the order_bg_color text
            // color.
            if (1 != payType) {
                payType = 1;
                aliSelectIcon.setVisibility(View.VISIBLE);
                wxSelectIcon.setVisibility(View.GONE);
                aliText.setTextColor(getResources().getColor(android.R.color.black));
                wxText.setTextColor(getResources().getColor(R.color.order_bg_color));
            }
        } else if (R.id.weixin_view == view.getId()) {//微信
            if (2 != payType) {
                payType = 2;
                aliSelectIcon.setVisibility(View.GONE);
                wxSelectIcon.setVisibility(View.VISIBLE);
                aliText.setTextColor(getResources().getColor(R.color.order_bg_color));
                wxText.setTextColor(getResources().getColor(android.R.color.black));
            }
        } else if (R.id.titlebar_img_btn_left == view.getId()) {
            finish();
        }

    }



    /**
     * Static so the response handler can call it. It broadcasts pagerBook_onLinePlay_success,
     * starts PayDone with pay_type 1, pay_jine -1, the total with a ¥ prefix and ebookOrPagerbook
     * 2, then finishes this screen.
     */
    static void jumpToPayDone(PagerBookOnLinePlay activity) {
        activity.sendBroadcast(new Intent("pagerBook_onLinePlay_success"));
        Intent intent = new Intent(activity, PayDone.class);
        intent.putExtra("pay_type", 1);
        intent.putExtra("pay_jine", -1);
        intent.putExtra("pay_order_jine", "¥"+activity.allPrice);
        intent.putExtra("ebookOrPagerbook", 2);
        activity.startActivity(intent);
        activity.finish();
    }


}
