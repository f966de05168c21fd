/*
 * Keeps a two-page ViewPager in step with a radio group. The reader_catalog button shows page 0,
 * and any other checked id shows page 1, including -1 when the check is cleared.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.lorvolin.mprepubreader.R;

final class ViewPagerCheckListener implements RadioGroup.OnCheckedChangeListener {
    final ViewPager pager;

    ViewPagerCheckListener(ViewPager viewPager) {
        this.pager = viewPager;
    }

    @Override 
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        ViewPager viewPager = this.pager;
        if (checkedId == R.id.reader_catalog) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
    }
}
