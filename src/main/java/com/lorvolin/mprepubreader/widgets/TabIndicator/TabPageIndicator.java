/*
 * Keeps a row of one tab per adapter page in step with a ViewPager. setViewPager registers this
 * view as the pager's page-change listener, rebuilds the tabs from the page titles and selects the
 * current page. Each later onPageSelected recolours the tabs and scrolls the chosen one to the
 * middle. Every page callback is then passed on to the optional listener.
 */
package com.lorvolin.mprepubreader.widgets.TabIndicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of page titles above a ViewPager: the current page's title is highlighted, tapping a title
 * turns to its page. Page changes are passed on to the listener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private static final int COLOR_NORMAL = Color.GRAY;
    private static final int COLOR_SELECTED = 0xFFFF6633;
    protected final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Filling the viewport stretches the row to the view's width when the tabs are narrower,
        // so the weights spread them out.
        setFillViewport(true);
    }

    public void setViewPager(ViewPager pager) {
        // Unregistering from the previous pager keeps a re-bound indicator from getting its page
        // events twice.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        tabLayout.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gives no tabs; each tab gets an equal share of the width
        // through weight 1.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            tabLayout.addView(createTab(adapter.getPageTitle(i), i),
                    new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        select(pager.getCurrentItem());
    }

    /**
     * One tab; subclasses may wrap the title to add decorations.
     */
    protected View createTab(CharSequence title, final int index) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        // The tap needs viewPager, which setViewPager assigns before it creates any tab.
        tab.setOnClickListener(v -> viewPager.setCurrentItem(index));
        return tab;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            tab.setSelected(i == position);
            // A plain tab is the TextView itself; a wrapped tab is searched for the child tagged
            // "title", and one without it only gets its selected state.
            TextView title = tab instanceof TextView ? (TextView) tab : (TextView) tab.findViewWithTag("title");
            if (title != null) {
                title.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
        View current = tabLayout.getChildAt(position);
        if (current != null) {
            // Centres the tab: in a 1080 px wide view, a 200 px tab at left 900 scrolls to 900 -
            // (1080 - 200) / 2 = 460.
            smoothScrollTo(current.getLeft() - (getWidth() - current.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
