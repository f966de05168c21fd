/*
 * Callback interface for page scroll, page selection and scroll-state events, taking a float
 * position with int offsets.
 */
package app.viewpager;

public interface PageChangeListener {
    void onPageScrolled(float position, int positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
