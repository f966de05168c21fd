/*
 * Callback that receives the ViewPager and the PagerAdapter when the pager's adapter changes.
 */
package app.viewpager;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public interface PagerAdapterListener {
    void onAdapterChanged(ViewPager viewPager, PagerAdapter adapter);
}
