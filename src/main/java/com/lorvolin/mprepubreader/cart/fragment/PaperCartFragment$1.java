/*
 * Click handler that opens the order screen with the cart's current selection. When nothing is
 * selected it shows a toast instead. The selection is read from the fragment's presenter at click
 * time.
 */
package com.lorvolin.mprepubreader.cart.fragment;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.RenveTecOrderActivity;
import app.util.ToastUtils;

import java.io.Serializable;

final class PaperCartFragment$1
        implements View.OnClickListener {
    PaperCartFragment$1(PaperCartFragment cartFragment) {
        this.fragment = cartFragment;
    }

    @Override
    public final void onClick(View view) {
        if (this.fragment.presenter.getSelectedBooks().size() == 0) {
            ToastUtils.show(R.string.select_orders, 0);
        } else {
             /* 进入订单页面 */
            Intent intent = new Intent(this.fragment.getActivity(), RenveTecOrderActivity.class);
            // This cast requires the list from getSelectedBooks to be Serializable at runtime;
            // otherwise it throws ClassCastException.
            intent.putExtra("books", (Serializable) this.fragment.presenter.getSelectedBooks());
            this.fragment.startActivity(intent);
        }
    }

    final PaperCartFragment fragment;
}
