/*
 * Full-screen dialog that shows an order amount and offers a way on to RechargeActivity. setOrder
 * stores the amount and order ids, onCreate formats the amount into the message and derives
 * maxBalance from a rate kept in shared preferences, and the buy button hands maxBalance, the ids
 * and the reader flag to RechargeActivity. setOrder has to run before the dialog is first shown,
 * because onCreate reads amount only once.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.RechargeActivity;

public final class BuyBookDialog extends Dialog implements View.OnClickListener {
    private float amount;
    private Context context;
    private boolean readerOrder = false;
    private String[] orderIds;
    private float maxBalance;
    private SharedPreferences prefs;

    public BuyBookDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
    }

    /**
     * The sign of value is dropped, so -12.5 and 12.5 both store 12.5.
     */
    public final void setOrder(float value, String[] orders, boolean isReaderOrder) {
        amount = Math.abs(value);
        this.orderIds = orders;
        this.readerOrder = isReaderOrder;
    }

    @Override
    public final void onClick(View v) {
        int i = v.getId();
        switch(i) {
            case R.id.cancle:
                dismiss();
                return;

            case R.id.layout_view:
                dismiss();
                return;

            case R.id.buy_book:
                Intent obj = new Intent(this.context, RechargeActivity.class);
                obj.putExtra("maxBalance", this.maxBalance);
                obj.putExtra("mOrderMili", this.orderIds);
                obj.putExtra("isReader_order", this.readerOrder);
                this.context.startActivity(obj);
                dismiss();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = (FrameLayout) ((Activity) this.context).getLayoutInflater().inflate(R.layout.buybook_nobalance_dialog, null);
        setContentView(layout);
        this.prefs = this.context.getSharedPreferences("tomili", 0);
        this.findViewById(R.id.cancle).setOnClickListener(this);
        this.findViewById(R.id.buy_book).setOnClickListener(this);
        this.findViewById(R.id.layout_view).setOnClickListener(this);
        // actionview has no case in onClick, so tapping it does nothing and, unlike layout_view,
        // does not dismiss.
        this.findViewById(R.id.actionview).setOnClickListener(this);
        TextView contentText = (TextView) this.findViewById(R.id.content_text);
        String format = this.context.getResources().getString(R.string.nobancefor);
        Object[] args = new Object[1];
        // Short float strings get a trailing zero: 1.5 becomes "1.5" and then "1.50", while 12.5
        // stays "12.5" because it already has four characters.
        String amountText = "" + this.amount;
        if (!TextUtils.isEmpty(amountText) && "0" != amountText && amountText.length() <= 3) {
            amountText = amountText + "0";
        }

        args[0] = amountText;
        contentText.setText(String.format(format, args));
        // A missing rate falls back to "100", so an amount of 250 gives maxBalance 2.5; a stored
        // value that is not a number makes Float.valueOf throw, and an empty one leaves maxBalance
        // at 0.
        String rate = this.prefs.getString("tomilinumber", "100");
        if (!TextUtils.isEmpty(rate)) {
            this.maxBalance = this.amount / Float.valueOf(rate).floatValue();
        }
    }
}
