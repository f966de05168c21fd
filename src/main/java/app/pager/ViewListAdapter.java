/*
 * Pages a ViewPager through a list of views given at construction. Each page's key object is the
 * view itself, so isViewFromObject is an identity check. instantiateItem adds the view at that
 * index to the container, and destroyItem removes that same view again.
 */
package app.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class ViewListAdapter extends PagerAdapter {
    private List<? extends View> views;

    @Override // androidx.viewpager.widget.PagerAdapter
    public final void destroyItem(ViewGroup viewGroup, int i, Object object) {
        viewGroup.removeView(this.views.get(i));
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final int getCount() {
        return this.views.size();
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        viewGroup.addView(this.views.get(i));
        return this.views.get(i);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The caller's list is kept by reference, so page count and contents follow later changes to
     * it.
     */
    public ViewListAdapter(ArrayList<? extends View> views) {
        this.views = views;
    }
}
