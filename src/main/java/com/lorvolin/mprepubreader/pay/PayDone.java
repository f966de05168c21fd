/*
 * Shows the result screen after a payment. onCreate fills the pay method, paid amount and order
 * amount texts from Intent extras, formatting each into its layout template and colouring the
 * amount part red. Whether the payment was only a top-up is decided once there and stored in
 * isCorganCardMoney. onClick reads that flag to choose between a recharge records dialog and the
 * order list, while the other two buttons go home or just close the screen.
 */
package com.lorvolin.mprepubreader.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import app.pay.packet.StatusBarUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.mime.order.OrderActivity;
import com.lorvolin.mprepubreader.widgets.nomal.RechargeRecordsDialog;

import android.support.mdroid.cache.CacheDirectoryUtils;

public class PayDone extends Activity implements View.OnClickListener{
    private TextView payTypeView ;
    private TextView priceView ;
    private TextView orderPriceView ;
    private TextView looksOrdersView ;
    /**
     * Forwarded to the order screen as book_buy_success; it is 1 when the extra is absent.
     */
    private int bookType = 1 ;
    private boolean isCorganCardMoney = false ;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paydone);
        StatusBarUtils.setStatusBar(this);
        payTypeView  = (TextView)findViewById(R.id.pay_select);
        priceView = (TextView)findViewById(R.id.pay_price);
        orderPriceView = (TextView)findViewById(R.id.pay_order_price);
        looksOrdersView = (TextView)findViewById(R.id.look_orders);
        findViewById(R.id.back_home).setOnClickListener(this);
        findViewById(R.id.dones).setOnClickListener(this);
        looksOrdersView.setOnClickListener(this);
        Intent intent = getIntent();
        int typeFrom = intent.getIntExtra("pay_type",1);
        // A missing pay_jine gives -1, which hides the price line and rules out the top-up case.
        int pays = intent.getIntExtra("pay_jine",-1);
        String order = intent.getStringExtra("pay_order_jine");
        bookType = intent.getIntExtra("ebookOrPagerbook", 1);
        if (-1 != pays) {
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(String.format(priceView.getText().toString(), CacheDirectoryUtils.formatAmount("¥", pays)));
            SpannableString s = new SpannableString(priceView.getText());
            ForegroundColorSpan colorSpan=new ForegroundColorSpan(Color.RED);
            // Red runs from offset 5 to the end of the formatted text, so the first five
            // characters keep the default colour.
            s.setSpan(colorSpan, 5, priceView.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(s);
        } else {
            priceView.setVisibility(View.GONE);
        }

        String typeStr = payTypeView.getText().toString() ;
        // Codes 1, 2 and 3 pick the order_buys, weixin_play and my_balances strings; any other
        // code leaves the layout template unformatted.
        if (1 == typeFrom) {
            payTypeView.setText(String.format(typeStr, getString(R.string.order_buys)));
        } else if (2 == typeFrom) {
            payTypeView.setText(String.format(typeStr, getString(R.string.weixin_play)));
        } else if (3 == typeFrom) {
            payTypeView.setText(String.format(typeStr, getString(R.string.my_balances)));
        }
        // An order amount of "-1" hides the line; any other value is formatted in and coloured red
        // from offset 6.
        if ("-1".equals(order)) {
            orderPriceView.setVisibility(View.GONE);
        } else {
            orderPriceView.setVisibility(View.VISIBLE);
            orderPriceView.setText(String.format(orderPriceView.getText().toString(),order));
            SpannableString s = new SpannableString(orderPriceView.getText());
            ForegroundColorSpan colorSpan=new ForegroundColorSpan(Color.RED);
            s.setSpan(colorSpan, 6, orderPriceView.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            orderPriceView.setText(s);
        }
        // Only a paid amount with order "-1" counts as a pure top-up; a null order is not a
        // top-up.
        if (-1 != pays && "-1".equals(order)) {//仅仅是充值
            isCorganCardMoney = true ;
            looksOrdersView.setText(R.string.reches_msg);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.look_orders:
                // For a top-up the dialog opens over this screen, which stays open; otherwise the
                // order list opens with the stored book type.
                if (isCorganCardMoney){//仅仅是充值
                    RechargeRecordsDialog cardRchr = new RechargeRecordsDialog(PayDone.this);
                    cardRchr.show();
                } else {
                    Intent intent = new Intent(PayDone.this, OrderActivity.class);
                    intent.putExtra("book_buy_success", bookType);
                    startActivity(intent);
                }
                break;
            case R.id.back_home:
                // Home opens MainActivity with to_recommend set to true and closes this screen,
                // whereas dones only closes it.
                Intent pintent = new Intent(PayDone.this,MainActivity.class);
                pintent.putExtra("to_recommend", true);
                startActivity(pintent);
                this.finish();
                break;
            case R.id.dones:
                finish();
                break;
        }
    }
}
