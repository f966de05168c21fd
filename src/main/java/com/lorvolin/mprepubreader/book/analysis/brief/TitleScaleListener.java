/*
 * Reacts to title-state changes from the indicator. Selecting a page records it as the activity's
 * book and restores that book's saved period, and entering or leaving scales the cover between
 * about 0.8 and 1.3.
 */
package com.lorvolin.mprepubreader.book.analysis.brief;

import android.widget.ImageView;

import pagertitle.TitleStateListener;

final class TitleScaleListener implements TitleStateListener {
    final BookTitleAdapter adapter;
    final ImageView coverView;

    TitleScaleListener(BookTitleAdapter bookAdapter, ImageView view) {
        adapter = bookAdapter;
        coverView = view;
    }

    @Override
    public final void onPageSelected(int index) {
        adapter.activity.selectedIndex = index;
        // The unboxing needs tabSelections to hold index, which onDataLoaded fills for every
        // loaded book.
        adapter.activity.selectPeriod((Integer) adapter.activity.tabSelections.get(adapter.activity.selectedIndex));
    }

    @Override
    public final void onEnter(float enterPercent) {
        // At enterPercent 0 the scale is 1.3; at 1 it is about 0.8.
        float scale = 1.3f - 0.49999994f * enterPercent;
        coverView.setScaleX(scale);
        coverView.setScaleY(scale);
    }

    @Override
    public final void onLeave(float leavePercent) {
        // At leavePercent 0 the scale is 0.8; at 1 it is about 1.3.
        float scale = 0.8f + 0.49999994f * leavePercent;
        coverView.setScaleX(scale);
        coverView.setScaleY(scale);
    }
}
