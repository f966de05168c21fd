/*
 * Pages through a ready-made list of views: it adds a page's view to the ViewPager when the page
 * is created and removes it when the page is destroyed, so each page's key object is the view
 * itself. The page count is the length of titles, so views must hold at least that many entries.
 */
package app.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public final class ViewListPagerAdapter extends PagerAdapter
{
    private ArrayList views;

    private final String[] titles;

    public ViewListPagerAdapter(ArrayList mViewList, String[] titles)
    {
        this.titles = titles;
        this.views = mViewList;
    }

    @Override
    public final void destroyItem(View container, int position, Object object)
    {
        ((ViewPager) container).removeView((View) views.get(position));
    }

    @Override
    public final int getCount()
    {
        return titles.length;
    }

    @Override
    public final CharSequence getPageTitle(int position)
    {
        // The modulo keeps the index within titles, and titles are shown in upper case, so "news"
        // becomes "NEWS".
        return titles[position % titles.length].toUpperCase();
    }

    @Override
    public final Object instantiateItem(View container, int position)
    {
        ((ViewPager) container).addView((View) views.get(position));
        return views.get(position);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object)
    {
        // This identity check works because instantiateItem returns the view itself as the page
        // key.
        return view == object;
    }

}
