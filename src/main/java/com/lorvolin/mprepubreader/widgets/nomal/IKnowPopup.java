/*
 * Builds a full-screen popup that shows a title and a message with one confirm button over a
 * translucent dark backdrop. Clicks on the confirm button and on the whole content view go to
 * DialogButtonClickListener2 with tags 0 and 1. That listener receives this popup and can reach
 * the ReportCallback stored by setListener.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

public final class IKnowPopup extends PopupWindow {

    private TextView titleView;

    private TextView contentText;

    private TextView confirmView;

    /**
     * Null until setListener is called.
     */
    ReportCallback listener;

    public IKnowPopup(Context context, String title, String content) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.iknow_layout, null);
        setContentView(contentView);
        titleView = (TextView) contentView.findViewById(R.id.title);
        contentText = (TextView) contentView.findViewById(R.id.content);
        confirmView = (TextView) contentView.findViewById(R.id.confirm);
        titleView.setText(title);
        contentText.setText(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // 0x33000000 is black with alpha 0x33, that is 51 of 255, or about 20 percent opacity.
        ColorDrawable dw = new ColorDrawable(0x33000000);
        setBackgroundDrawable(dw);
        confirmView.setOnClickListener(new DialogButtonClickListener2(this, 0));
        contentView.setOnClickListener(new DialogButtonClickListener2(this, 1));
    }

    public final void setListener(ReportCallback listener) {
        this.listener = listener;
    }
}
