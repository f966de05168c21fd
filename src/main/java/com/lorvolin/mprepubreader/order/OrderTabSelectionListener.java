/*
 * Keeps the order ViewPager in step with its TabLayout by moving to the selected tab's index, e.g.
 * picking the second tab shows page 1; reselect and unselect events are ignored.
 */
package com.lorvolin.mprepubreader.order;

import com.google.android.material.tabs.TabLayout;

final class OrderTabSelectionListener implements TabLayout.OnTabSelectedListener {
    final OrderActivity activity;
    OrderTabSelectionListener(final OrderActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onTabReselected(final TabLayout.Tab tab) {
    }

    @Override
    public final void onTabSelected(final TabLayout.Tab tab) {
        this.activity.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(final TabLayout.Tab tab) {
    }
}
