/*
 * Feeds the activity's ViewPager with a new PublishStoreFragment per title menu, each given its
 * PublishTitleMenuEntity. The page count is set at construction and changed only by setTitleMenus
 * with a non-empty list, which then calls notifyDataSetChanged. getItemPosition answers
 * POSITION_NONE (-2), so every page is rebuilt on that call, and destroyItem removes each old
 * fragment from the manager at once.
 */
package com.lorvolin.mprepubreader.publishstore;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class TitleMenuPagerAdapter extends FragmentPagerAdapter {
    private List titleMenus;
    /**
     * Fragments handed out by getItem and not yet destroyed; only getItem and destroyItem change
     * this set.
     */
    private HashSet fragments;
    private FragmentManager fragmentManager;
    private int count = 0;

    TitleMenuPagerAdapter(FragmentManager manager, ArrayList menus) {
        super(manager);
        this.fragmentManager = manager;
        this.titleMenus = menus;
        this.fragments = new HashSet();
        // A null or empty list leaves count at 0, so the pager shows no pages.
        if (this.titleMenus != null && titleMenus.size() > 0) {
            this.count = titleMenus.size();
        }

    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        if (position <= count && object != null) {
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.remove((Fragment) object);
            // Removed at once, so a page rebuilt in the same pass is not matched by its tag to the
            // old fragment, which the removal would then take away.
            transaction.commitNow();
            this.fragments.remove(object);
        }

    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final int getItemPosition(Object object) {
        return -2;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        PublishTitleMenuEntity entity = (PublishTitleMenuEntity) this.titleMenus.get(position);
        return entity.titleMenuText;
    }

    @Override
    public final Fragment getItem(int position) {
        PublishStoreFragment fragment = new PublishStoreFragment();
        PublishTitleMenuEntity entity = (PublishTitleMenuEntity) this.titleMenus.get(position);
        fragment.setMenuEntity(entity);
        this.fragments.add(fragment);
        return fragment;
    }

    public final void setTitleMenus(ArrayList menus) {
        // A null or empty list is ignored, and the current pages stay.
        if (menus != null && menus.size() > 0) {
            this.titleMenus = menus;
            this.count = menus.size();
            this.notifyDataSetChanged();
        }

    }
}
