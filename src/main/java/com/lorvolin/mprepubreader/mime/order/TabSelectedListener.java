package com.lorvolin.mprepubreader.mime.order;

import com.google.android.material.tabs.TabLayout.Tab;

import tabs.TabSelectionListener;

/**
 * Passes the position of a user-selected tab to OrderActivity.selectTab; unselect and reselect do
 * nothing.
 */
final class TabSelectedListener implements TabSelectionListener {
    final OrderActivity activity;

    TabSelectedListener(OrderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onTabUnselected()
    {
    }

    @Override
    public void onTabSelected(Tab tab)
    {
        activity.selectTab(tab.f());
    }

    @Override
    public void onTabReselected()
    {
    }
}
