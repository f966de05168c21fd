/*
 * Forwards each tab tap in OrderActivity's TabLayout to selectTab with the tab's index, so the
 * matching fragment is shown. Unselect and reselect do nothing.
 */
package com.lorvolin.mprepubreader.mime.order;

import com.google.android.material.tabs.TabLayout.Tab;

import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;

final class TabSelectedListener implements OnTabSelectedListener {
    final OrderActivity activity;

    TabSelectedListener(OrderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onTabUnselected(Tab tab)
    {
    }

    @Override
    public void onTabSelected(Tab tab)
    {
        // With only two tabs added, the position is 0 or 1.
        activity.selectTab(tab.getPosition());
    }

    @Override
    public void onTabReselected(Tab tab)
    {
    }
}
