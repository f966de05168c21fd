package com.lorvolin.mprepubreader.order;

import com.google.android.material.tabs.i_2;

import t3.b_2;

/**
 * On tab selection moves the pager to that tab's position; other events are ignored.
 */
final class OrderTabSelectionListener implements b_2 {
    final OrderActivity activity;
    OrderTabSelectionListener(final OrderActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void a() {
    }

    @Override
    public final void b(final i_2 tab) {
        this.activity.viewPager.C(tab.f());
    }

    @Override
    public final void c() {
    }
}
