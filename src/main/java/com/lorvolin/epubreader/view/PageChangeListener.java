package com.lorvolin.epubreader.view;

import androidx.viewpager.widget.ViewPager;
import media.player.ReaderPageNavigator;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final ViewPagerSlide owner;

    PageChangeListener(ViewPagerSlide slide) {
        this.owner = slide;
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    /**
     * A newly selected position reconciles the pager with the source.
     */
    @Override
    public final void onPageSelected(int position) {
        ViewPagerSlide.handlePageSelected(this.owner, position);
    }

    /**
     * Every scroll-state change (a state, not a position) refreshes the navigator if one is set.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
        ViewPagerSlide slide = this.owner;
        ReaderPageNavigator navigator = slide.selectListener;
        if (navigator != null) {
            navigator.refresh();
        }

    }
}
