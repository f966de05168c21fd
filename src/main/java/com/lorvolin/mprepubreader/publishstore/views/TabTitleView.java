/*
 * A single tab: a RelativeLayout holding one centered, single-line TextView whose text and color
 * the strip sets.
 */
package com.lorvolin.mprepubreader.publishstore.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * An auxiliary, View to support the header tab.
 */
final class TabTitleView extends RelativeLayout {

    /**
     * The initializer runs after super(context) in the constructor, so getContext is already
     * available.
     */
    private TextView titleView = new TextView(getContext());

    public TabTitleView(CategoryTabStrip tabStrip, Context context) {
        super(context);

        titleView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        // setTextSize uses sp, which the system scales by fontScale; dividing first cancels that
        // scaling. At fontScale 1.25, textSize 16 becomes 12.8sp and renders like 16 unscaled
        // units.
        float scale = tabStrip.textSize / getResources().getConfiguration().fontScale;
        titleView.setTextSize(scale);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(titleView, layoutParams);
    }

    public final TextView getTitleView() {
        return titleView;
    }
}
