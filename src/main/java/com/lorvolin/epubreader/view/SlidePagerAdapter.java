/*
 * An adapter that serves ViewPagerSlide positions from its ReaderPageProvider, which can only step
 * one page back or forward. Each call first aligns the owner's currentPage with the pager's
 * current item, using the same rules as handlePageSelected. It then fetches the view for the
 * requested position by stepping once and stepping back, so the source's current page is left
 * unchanged.
 */
package com.lorvolin.epubreader.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

final class SlidePagerAdapter extends PagerAdapter {
    final ViewPagerSlide owner;

    SlidePagerAdapter(ViewPagerSlide slide) {
        this.owner = slide;
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE, so every notifyDataSetChanged makes the pager rebuild all of its items.
        return -2;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        ViewPagerSlide slide = this.owner;
        int current = slide.getCurrentItem();
        if (current > slide.currentPage) {
            if (slide.pendingNextIndex <= current) {
                slide.setCurrentPage(slide.pageCount - 1);
            } else {
                slide.viewSource.nextView();
                slide.currentPage = current;
            }
        } else if (current < slide.currentPage) {
            if (slide.pendingPrevIndex >= current) {
                slide.setCurrentPage(0);
            } else {
                slide.viewSource.previousView();
                slide.currentPage = current;
            }
        }

        View view;
        // Any position below current takes one previousView step, and any position above takes one
        // nextView step, whatever the distance. A null result records that position as the
        // boundary.
        if (position == current) {
            view = slide.viewSource.currentView();
        } else if (position < current) {
            view = slide.viewSource.previousView();
            if (view == null) {
                slide.pendingPrevIndex = position;
            } else {
                slide.viewSource.nextView();
            }
        } else {
            view = slide.viewSource.nextView();
            if (view == null) {
                slide.pendingNextIndex = position;
            } else {
                slide.viewSource.previousView();
            }
        }

        if (view != null) {
            // addView throws if the view still has a parent, so an attached view is first removed
            // from the container.
            if (view.getParent() != null) {
                container.removeView(view);
            }

            container.addView(view);
        }

        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final int getCount() {
        // The count follows pageCount, and setPageState notifies on each change.
        return this.owner.pageCount;
    }
}
