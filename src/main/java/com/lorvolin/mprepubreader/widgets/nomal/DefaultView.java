/*
 * Builds an empty-state panel by inflating defualt_view into this RelativeLayout and exposing its
 * icon and text views as public fields. setImage and setMessage fill the icon and the two middle
 * lines; callers reach hintView and footText directly.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

public class DefaultView extends RelativeLayout {

    public TextView hintView;

    public TextView titleText;

    public TextView actionText;

    public TextView footText;

    public ImageView iconView;

    public View contentView;

    public DefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With a null root, the inflated root's own layout_ attributes are not applied; addView
        // then gives it this RelativeLayout's default parameters.
        contentView = LayoutInflater.from(context).inflate(
                R.layout.defualt_view, null);
        hintView = (TextView) contentView.findViewById(R.id.default_text);
        titleText = (TextView) contentView.findViewById(R.id.default_text1);
        actionText = (TextView) contentView.findViewById(R.id.default_text2);
        iconView = (ImageView) contentView.findViewById(R.id.default_img);
        footText = (TextView) contentView.findViewById(R.id.foot_view);
        this.addView(contentView);
    }

    /**
     * 功能描述：
     *           方法描述：设置图片背景
     *           @param img void
     */
    public final void setImage(int img){
        // Sets the background resource rather than the image source, so the drawable stretches to
        // the view's bounds.
        iconView.setBackgroundResource(img);
    }
    /**
     * 功能描述：
     *           方法描述：设置两行提示文本，为空时清空
     *           @param text1
     *           @param text2 void
     */
    public final void setMessage(String text1, String text2) {
        // TextUtils.isEmpty treats null and "" alike, and either one clears the line so that
        // earlier text does not linger.
        if(TextUtils.isEmpty(text1)){
            titleText.setText("");
        }else {
            titleText.setText(text1);
        }
        if(TextUtils.isEmpty(text2)){
            actionText.setText("");
        }else {
            actionText.setText(text2);
        }

    }

}
