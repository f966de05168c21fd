/*
 * Handles a click on one tab by switching the strip's pager to the tab's stored index, smoothly or
 * not according to the strip's smoothScroll flag; the pager's callbacks then update the strip.
 */
package com.lorvolin.mprepubreader.publishstore.views;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
    final  CategoryTabStrip tabStrip;
    final  int position;

    TabClickListener(CategoryTabStrip categoryTabStrip, int position) {
        this.tabStrip = categoryTabStrip;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        int position = tabStrip.viewPager.getCurrentItem();
        if (position != this.position && tabStrip.tabSelectedListener != null) {
            tabStrip.tabSelectedListener.getClass();
        }
            // This runs even when the clicked tab is already the current page.
            tabStrip.viewPager.setCurrentItem(this.position, tabStrip.smoothScroll);
    }
}
