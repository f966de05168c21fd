/*
 * Maps the drawer's radio tabs to pager pages. The reader_catalog button shows page 0, and any
 * other checked id, including -1 when the group is cleared, shows page 1.
 */
package app.bookshelf;

import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.lorvolin.mprepubreader.R;

final class TabPageChangeListener implements RadioGroup.OnCheckedChangeListener {
    final ViewPager pager;

    TabPageChangeListener(ViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.reader_catalog) {
            this.pager.setCurrentItem(0);
        } else {
            this.pager.setCurrentItem(1);
        }
    }
}
