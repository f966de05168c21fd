/*
 * A full-screen popup that asks the user to confirm a message shown as its title. The backdrop,
 * the title and the cancel view share one FilterDialogClickListener of type 0, while the confirm
 * view gets one of type 1. Each listener gets this window, so it can reach the package-private
 * confirmListener. setConfirmListener must be called before the user taps confirm for a callback
 * to be present.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

public final class ConfirmPopupWindow extends PopupWindow {

    private View contentView;
    private LinearLayout parentLayout;
    private TextView titleView;
    private TextView confirmView;
    private TextView cancelView;

    private String message;

    /**
     * Null until setConfirmListener is called.
     */
    ConfirmCallback confirmListener;

    public ConfirmPopupWindow(Context context, String message) {
        // The layout is inflated inline so that the super constructor receives it at full width
        // and height.
        super(LayoutInflater.from(context).inflate(R.layout.custom_confirm_popup_window, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.message = message;
        this.contentView = this.getContentView();
        this.parentLayout = this.contentView.findViewById(R.id.ll_parents);
        this.titleView = this.contentView.findViewById(R.id.tv_title);
        this.confirmView = this.contentView.findViewById(R.id.tv_confirm);
        this.cancelView = this.contentView.findViewById(R.id.tv_cancel);
        this.titleView.setText(this.message);
        this.setAnimationStyle(R.style.popupAnimations);
        this.setOutsideTouchable(true);
        this.setTouchable(true);

        // 设置点击事件监听
        View.OnClickListener listener = new FilterDialogClickListener(this, 0);
        this.parentLayout.setOnClickListener(listener);
        this.titleView.setOnClickListener(listener);
        this.cancelView.setOnClickListener(listener);

        // 确定按钮的点击事件
        this.confirmView.setOnClickListener(new FilterDialogClickListener(this, 1));
    }

    public void setConfirmListener(ConfirmCallback listener) {
        this.confirmListener = listener;
    }

}
