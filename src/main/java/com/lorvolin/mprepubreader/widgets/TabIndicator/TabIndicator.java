package com.lorvolin.mprepubreader.widgets.TabIndicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

import tabs.OnTabChangedListener;

/**
 * The bottom tab bar of MainActivity: four tabs (shop, bookshelf, book club, mine). Each tab is a
 * RelativeLayout holding an icon, a label and, at child index 2, a badge TextView that
 * MainActivity shows for new messages.
 */
public class TabIndicator extends LinearLayout implements View.OnClickListener {
    private static final int TAB_COUNT = 4;
    private static final int COLOR_NORMAL = Color.GRAY;
    private static final int COLOR_SELECTED = 0xFFFF6633;

    public LinearLayout tabContainer;
    private OnTabChangedListener listener;
    private int currentTab = -1;

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final void setTabListener(OnTabChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the four tabs; the labels are the page titles of MainActivity.
     */
    public final void initTabs() {
        tabContainer.removeAllViews();
        String[] titles = getResources().getStringArray(R.array.titles);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < TAB_COUNT; i++) {
            RelativeLayout tab = new RelativeLayout(getContext());
            ImageView icon = new ImageView(getContext());
            icon.setId(View.generateViewId());
            // Placeholder art; the tab's selected state (setCurrentTab) picks its colour.
            icon.setImageResource(R.drawable.main_tab_icon_selector);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) (24 * density), (int) (24 * density));
            iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iconParams.topMargin = (int) (4 * density);
            tab.addView(icon, iconParams);
            TextView label = new TextView(getContext());
            label.setText(i < titles.length ? titles[i] : "");
            label.setTextSize(11);
            label.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            labelParams.addRule(RelativeLayout.BELOW, icon.getId());
            tab.addView(label, labelParams);
            TextView badge = new TextView(getContext());
            badge.setTextSize(9);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(Color.RED);
            badge.setVisibility(View.GONE);
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            badgeParams.addRule(RelativeLayout.ALIGN_TOP, icon.getId());
            badgeParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
            tab.addView(badge, badgeParams);
            tab.setTag(i);
            tab.setOnClickListener(this);
            tabContainer.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // Tapping the tab already shown asks its page to refresh instead of switching.
        if (index == currentTab && listener != null) {
            listener.refreshNotesFragment();
            return;
        }
        setCurrentTab(index);
    }

    /**
     * Marks the tab as selected and tells the listener, which swaps the page.
     */
    public final void setCurrentTab(int index) {
        if (index < 0 || index >= tabContainer.getChildCount()) {
            return;
        }
        currentTab = index;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            RelativeLayout tab = (RelativeLayout) tabContainer.getChildAt(i);
            tab.setSelected(i == index);
            ((TextView) tab.getChildAt(1)).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
        if (listener != null) {
            listener.selectTab(index);
        }
    }
}
