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

    @Override
    public final void onPageSelected(int value) {
    }

    /**
     * Every scroll-state change reconciles the pager with the source, then refreshes the navigator
     * if one is set; the other callbacks do nothing.
     */
    @Override
    public final void onPageScrollStateChanged(int position) {
        ViewPagerSlide slide = this.owner;
        ViewPagerSlide.handlePageSelected(slide, position);
        ReaderPageNavigator navigator = slide.selectListener;
        if (navigator != null) {
            navigator.refresh();
        }

    }
}
