/*
 * Wraps each title TextView from the base class in a FrameLayout with a hidden red square in the
 * top-end corner. showRedDot and hideRedDot toggle that square by tab position.
 */
package com.lorvolin.mprepubreader.widgets.TabIndicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * TabPageIndicator whose tabs can show a red dot, for pages with unread messages.
 */
public class TabPageRedIndicator extends TabPageIndicator {

    public TabPageRedIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createTab(CharSequence title, int index) {
        View titleView = super.createTab(title, index);
        // The tag lets the base class's select find the title inside the wrapper to recolour it.
        titleView.setTag("title");
        FrameLayout tab = new FrameLayout(getContext());
        tab.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView dot = new TextView(getContext());
        dot.setBackgroundColor(Color.RED);
        dot.setVisibility(View.GONE);
        // An 8 dp square, for example 24 px at density 3.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        tab.addView(dot, params);
        // A tap on the wrapper is passed to the title, whose listener turns the pager.
        tab.setOnClickListener(v -> titleView.performClick());
        return tab;
    }

    public void showRedDot(int position) {
        setDotVisibility(position, View.VISIBLE);
    }

    public void hideRedDot(int position) {
        setDotVisibility(position, View.GONE);
    }

    private void setDotVisibility(int position, int visibility) {
        View tab = tabLayout.getChildAt(position);
        // Only wrapped tabs whose dot is the second child change; a position outside the row gives
        // null and is ignored.
        if (tab instanceof FrameLayout && ((FrameLayout) tab).getChildCount() > 1) {
            ((FrameLayout) tab).getChildAt(1).setVisibility(visibility);
        }
    }
}
