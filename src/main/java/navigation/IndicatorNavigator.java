package navigation;

import pager.PagerNavigator;

/**
 * A navigator MagicIndicator forwards the ViewPager's page events to; its offset comes first, as
 * MagicIndicator passes it.
 */
public interface IndicatorNavigator extends PagerNavigator {
    void onPageSelected(int position);

    void onPageScrolled(float positionOffset, int position, int positionOffsetPixels);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();
}
