/*
 * Title bar compound view that inflates its layout into itself and exposes the back, title, middle
 * and right-side text views. Callers either configure it through setup, which sets the title and
 * three visibilities in one call, or reach the views through the getters. Background changes apply
 * to the inner bar, not to this outer layout.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

public class TitleBarView extends RelativeLayout {
    private RelativeLayout titleBar;
    private TextView backButton;
    private TextView titleText;
    private TextView midImage;
    private TextView rightText;
    private TextView rightImage;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the root attaches the layout as a child and returns this
        // view, so the lookups below search the attached layout.
        View layout = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_title, this);

        titleBar = layout.findViewById(R.id.rl_title_bar);
        backButton = layout.findViewById(R.id.titlebar_back);
        titleText = layout.findViewById(R.id.titlebar_text);
        midImage = layout.findViewById(R.id.titlebar_mid_img);
        rightText = layout.findViewById(R.id.titlebar_right_text);
        rightImage = layout.findViewById(R.id.titlebar_right_img);
    }

    public final TextView getRightImage() {
        return rightImage;
    }

    public final TextView getBackButton() {
        return backButton;
    }

    public final TextView getTitleText() {
        return titleText;
    }

    public final TextView getMidImage() {
        return midImage;
    }

    public final TextView getRightText() {
        return rightText;
    }

    public final void resetBackground() {
        // Replaces any background resource set by setBackgroundRes with a solid colour.
        titleBar.setBackgroundColor(Color.parseColor("#ffffffff"));
    }

    public final void setBackgroundRes(int resId) {
        titleBar.setBackgroundResource(resId);
    }

    public final void setTitle(String title) {
        // A null title is ignored and keeps the current text, while an empty string clears it.
        if (title == null) return;
        titleText.setText(title);
    }

    public final void setRightTextVisibility(int visibility) {
        rightText.setVisibility(visibility);
    }

    public final void setMidImageVisibility(int visibility) {
        midImage.setVisibility(visibility);
    }

    /**
     * Each visibility argument takes View.VISIBLE, INVISIBLE or GONE. The right image view is not
     * touched here.
     */
    public final void setup(int back, int mid, int right, String title) {
        setTitle(title);
        backButton.setVisibility(back);
        setMidImageVisibility(mid);
        setRightTextVisibility(right);
    }

}
