/*
 * A ViewPager over a large virtual range of pageCount positions, backed by a ReaderPageProvider
 * that steps one page back or forward. currentPage is the position the source is aligned with.
 * pendingPrevIndex and pendingNextIndex are positions where the source had no page; -1 and
 * pageCount mean no boundary is known. notifyPageChanged must run first: it sets the adapter,
 * clears the boundaries and centres the pager. nextPage, prevPage, page selection and the adapter
 * then keep currentPage and the source in step.
 */
package com.lorvolin.epubreader.view;

import android.content.Context;
import android.graphics.Canvas;

import com.lorvolin.mprepubreader.widgets.richviewpager.SmoothViewPager;

import media.player.ReaderPageNavigator;
import media.player.ReaderPageProvider;

public class ViewPagerSlide extends SmoothViewPager {
    /**
     * This must be set before paging, because these methods call it without checking for null.
     */
    public ReaderPageProvider viewSource = null;
    public ReaderPageNavigator selectListener = null;
    private SlidePagerAdapter adapter = new SlidePagerAdapter(this);
    int currentPage = 0;
    /**
     * With the default 32767, notifyPageChanged starts at 16383, leaving room to page both ways.
     */
    int pageCount = 32767;
    int pendingPrevIndex = -1;
    int pendingNextIndex = 32767;

    public ViewPagerSlide(Context context) {
        super(context);
        this.addOnPageChangeListener(new PageChangeListener(this));
    }

    /**
     * Steps the source one page towards the newly selected position. If the position is at or past
     * a recorded boundary, it jumps without animation to the first or last position instead. The
     * boundaries are then cleared so they are detected again.
     */
    static void handlePageSelected(ViewPagerSlide slide, int position) {
        int current = slide.currentPage;
        if (position > current) {
            if (slide.pendingNextIndex <= position) {
                slide.setCurrentPage(slide.pageCount - 1);
            } else {
                slide.viewSource.nextView();
                slide.currentPage = position;
            }
        } else if (position < current) {
            if (slide.pendingPrevIndex >= position) {
                slide.setCurrentPage(0);
            } else {
                slide.viewSource.previousView();
                slide.currentPage = position;
            }
        }

        slide.pendingPrevIndex = -1;
        slide.pendingNextIndex = slide.pageCount;
    }

    public final int getPageState() {
        return this.pageCount;
    }

    public final void nextPage() {
        // With the default range, the first call after notifyPageChanged moves from 16383 to
        // 16384. If there is no next page, it records 16384 as the boundary, and isLastPage
        // becomes true.
        if (this.viewSource.nextView() != null) {
            this.setCurrentItem(++this.currentPage, true);
        } else {
            this.pendingNextIndex = this.currentPage + 1;
        }
    }

    public final void setCurrentPage(int page) {
        this.currentPage = page;
        this.setCurrentItem(page, false);
    }

    public final void prevPage() {
        if (this.viewSource.previousView() != null) {
            this.setCurrentItem(--this.currentPage, true);
        } else {
            this.pendingPrevIndex = this.currentPage - 1;
        }
    }

    public final boolean isFirstPage() {
        // True when the source has reported no page just before the current item.
        return this.pendingPrevIndex == this.getCurrentItem() - 1;
    }

    public final boolean isLastPage() {
        // Also true when the current item is the boundary itself, as set by lockSlide.
        return this.pendingNextIndex == this.getCurrentItem() + 1 || this.pendingNextIndex == this.getCurrentItem();
    }

    public final void notifyPageChanged() {
        if (this.getAdapter() == null) {
            this.setAdapter(this.adapter);
        }

        this.pendingPrevIndex = -1;
        this.pendingNextIndex = this.pageCount;
        // With a count of 32767, this centres the pager at 16383 and leaves room to move both
        // ways.
        this.setCurrentPage(this.pageCount / 2);
        this.adapter.notifyDataSetChanged();
    }

    public final void setPageState(int count) {
        this.pageCount = count;
        this.adapter.notifyDataSetChanged();
    }

    public final void lockSlide() {
        // Makes the current item the forward boundary, so isLastPage reports true and a forward
        // selection jumps to the last position.
        this.pendingNextIndex = this.getCurrentItem();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
