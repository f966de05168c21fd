package app.viewpager;

import androidx.viewpager.widget.ViewPager;

public interface PagerAdapterListener {
    void onAdapterChanged(ViewPager viewPager, androidx.viewpager.widget.a_2 adapter);
}
