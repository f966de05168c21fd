/*
 * Registers one ViewPager.OnPageChangeListener that relays each of the pager's three page
 * callbacks directly to the given MagicIndicator, so the indicator follows swipes and selections.
 * The listener is added and never removed here, so calling bind twice on one pager relays every
 * event twice.
 */
package pagerbinding;

import androidx.viewpager.widget.ViewPager;

import com.lorvolin.mprepubreader.widgets.magicindicator.MagicIndicator;

/**
 * Forwards a ViewPager's page events to a MagicIndicator.
 */
public final class IndicatorBinder {
    /**
     * Only the static bind is used, so no instance is ever made.
     */
    private IndicatorBinder() {
    }

    /**
     * indicator is final because the anonymous listener captures it.
     */
    public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(positionOffset, position, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
    }
}
