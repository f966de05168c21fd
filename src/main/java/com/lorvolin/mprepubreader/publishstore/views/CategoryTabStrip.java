/*
 * Shows a horizontally scrolling row of tab titles and keeps it in step with a ViewPager.
 * setViewPager must be called first. It rejects a pager without an adapter, registers a
 * TabPageChangeListener and builds one TabTitleView per adapter page inside a single horizontal
 * LinearLayout. A click on a tab (TabClickListener) only moves the pager. The pager's callbacks
 * then scroll the strip and recolor titles through setSelectedTab, so selection flows from pager
 * to strip rather than from clicks directly.
 */
package com.lorvolin.mprepubreader.publishstore.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import contract.TabStripListener;

public class CategoryTabStrip extends HorizontalScrollView {
    /**
     * Written by the page change listener on every scroll frame and read by onDraw as a child
     * index into tabsContainer.
     */
    int selectedPosition = 0;
    TabStripListener tabSelectedListener;
    ViewPager viewPager;
    LinearLayout tabsContainer;


    /**
     * Number of tabs built by populateTabStrip; it stays zero until then, which scrollToChild and
     * onDraw use as their guard.
     */
    private int tabCount;


    private int selectedColor = 0xff3cadfd;
    private int unselectedColor = 0xff4f5960;

    boolean smoothScroll  = true;

    int textSize = 16;

    /**
     * Holds dp until the constructor converts it to pixels; it is the gap kept between the strip's
     * left edge and the tab being scrolled to.
     */
    private int scrollOffset = 52;

    private float indicatorHeight = 1.5f;

    private float dividerWidth = 1;

    private int tabPaddingVertical = 12;

    private int tabPadding = 20;

    private int dividerPadding = 1;

    /**
     * Last x passed to scrollTo, so repeated scroll frames with the same target skip the call.
     */
    private int lastScrollX = 0;

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Fill-viewport stretches the container to the full width when the tabs are narrower.
        // setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default.
        setFillViewport(true);
        setWillNotDraw(false);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams fillParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The container height is fixed at 50dp, replacing the MATCH_PARENT height of fillParams.
        fillParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dm);
        tabsContainer.setLayoutParams(fillParams);
        addView(tabsContainer);

        // The dp defaults above are converted to pixels in place. indicatorHeight and dividerWidth
        // stay float to keep fractions, so 1.5dp at density 2 becomes 3.0px.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        tabPaddingVertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingVertical, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
        indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        dividerWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
    }

    /**
     * Computes the target as the tab's left edge plus the pixels already scrolled toward the next
     * tab, minus scrollOffset. Example: tab left 400px, offset 60px, scrollOffset 104px (52dp at
     * density 2) gives 356. At position 0 with offset 0 nothing is subtracted, so the strip rests
     * at x 0.
     */
    static void scrollToChild(CategoryTabStrip categoryTabStrip, int position, int offset) {
        // Before populateTabStrip has run there are no children, and getChildAt would return null.
        if (categoryTabStrip.tabCount == 0) {
            return;
        }

        int newScrollX = categoryTabStrip.tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= categoryTabStrip.scrollOffset;
        }

        if (newScrollX != categoryTabStrip.lastScrollX) {
            categoryTabStrip.lastScrollX = newScrollX;
            categoryTabStrip.scrollTo(newScrollX, 0);
        }
    }

    /**
     * Marks only the child at selectedPosition as selected and colors every title accordingly; an
     * index outside the range leaves all tabs unselected. The casts hold because populateTabStrip
     * adds only TabTitleView children.
     */
    final void setSelectedTab(int selectedPosition) {
        int childTabs = tabsContainer.getChildCount();

        for (int i = 0; i < childTabs; i++) {
            View tabView = tabsContainer.getChildAt(i);
            tabView.setSelected(i == selectedPosition);
            if (tabView.isSelected()) {
                ((TabTitleView) tabView).getTitleView().setTextColor(selectedColor);
            } else {
                ((TabTitleView) tabView).getTitleView().setTextColor(unselectedColor);
            }
        }
    }

    /**
     * Rebuilds every tab from the adapter, so it can be called again after the page set changes.
     * Each page title must be non-null because toString is called on it.
     */
    public final void populateTabStrip() {
        tabsContainer.removeAllViews();
        tabCount = viewPager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            String title = viewPager.getAdapter().getPageTitle(i).toString();
            View tabView = new TabTitleView(this, getContext());
            ((TabTitleView)tabView).getTitleView().setText(title);
            tabView.setFocusable(true);
            // Each listener captures its own index, which is the page it will open.
            tabView.setOnClickListener(new TabClickListener(this, i));
            tabView.setPadding(tabPadding,0, tabPadding,0);
            tabsContainer.addView(tabView, i, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            v.setBackgroundColor(Color.TRANSPARENT);
        }
        // The initial highlight follows the pager's current page, not selectedPosition.
        setSelectedTab(viewPager.getCurrentItem());
    }

    public final void setOnTabSelectedListener(TabStripListener listener) {
        this.tabSelectedListener = listener;
    }

    public final void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;

        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // The adapter check runs before this, so a rejected pager gets no listener registered.
        viewPager.addOnPageChangeListener(new TabPageChangeListener(this));
        populateTabStrip();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // isInEditMode covers the layout editor preview; with no tabs, selectedPosition has no
        // child to read.
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final View currentTab = tabsContainer.getChildAt(selectedPosition);
        currentTab.getLeft();
        currentTab.getRight();
    }

}
