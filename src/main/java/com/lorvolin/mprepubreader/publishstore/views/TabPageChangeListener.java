/*
 * Forwards pager events to its CategoryTabStrip: a selected page recolors the titles, each scroll
 * frame scrolls the strip and redraws it, and going idle snaps the strip to the current page.
 */
package com.lorvolin.mprepubreader.publishstore.views;

import androidx.viewpager.widget.ViewPager;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final CategoryTabStrip tabStrip;

    TabPageChangeListener(CategoryTabStrip categoryTabStrip) {
        this.tabStrip = categoryTabStrip;
    }

    @Override
    public final void onPageSelected(int position) {
        tabStrip.setSelectedTab(position);
        tabStrip.getClass();
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        tabStrip.selectedPosition = position;
        // offset is the fraction (0 to 1) moved toward the next page, scaled by the current tab's
        // width; 0.5 of a 200px tab gives 100px.
        CategoryTabStrip.scrollToChild(tabStrip, position, (int) (offset * tabStrip.tabsContainer.getChildAt(position).getWidth()));
        tabStrip.invalidate();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // 0 is ViewPager.SCROLL_STATE_IDLE; the strip snaps to the settled page with no partial
        // offset.
        if (state == 0) {
            CategoryTabStrip.scrollToChild(tabStrip, tabStrip.viewPager.getCurrentItem(), 0);
        }
        tabStrip.getClass();
    }
}
