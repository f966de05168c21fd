/*
 * Moves the pager of the adapter's activity to the tapped title's position, which is fixed when
 * the title view is made.
 */
package com.lorvolin.mprepubreader.book.analysis.brief;

import android.view.View;

final class TitleClickListener implements View.OnClickListener {
    final BookTitleAdapter adapter;
    final int position;

    TitleClickListener(BookTitleAdapter bookAdapter, int index) {
        adapter = bookAdapter;
        position = index;
    }

    @Override
    public final void onClick(View view) {
        adapter.activity.viewPager.selectItem(position);
    }
}
