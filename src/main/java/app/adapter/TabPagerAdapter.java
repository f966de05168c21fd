/*
 * Supplies the three message tabs, creating SystemMessageFragment, RecentAttentionFragment and
 * PrivateSessionFragment for positions 0, 1 and 2; the tab count and titles come from the titles
 * array. Page changes are batched: instantiateItem and destroyItem add, attach or detach fragments
 * in one shared transaction, which finishUpdate commits and runs at once. setPrimaryItem moves
 * menu visibility and the user-visible hint to the current page. The adapter saves no state of its
 * own, so surviving fragments are found again only through their tags in the FragmentManager.
 */
package app.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import app.bookshelf.PrivateSessionFragment;
import app.bookshelf.RecentAttentionFragment;
import app.bookshelf.SystemMessageFragment;

/**
 * 消息列表 TabPager adapter
 */
public final class TabPagerAdapter extends PagerAdapter
{
    /** 标签Tab的item列表标题. */
    private String[]         titles;

    private final FragmentManager fragmentManager;

    /**
     * Opened by the first add, attach or detach of an update pass and cleared in finishUpdate, so
     * all changes in one pass go out in a single commit.
     */
    private FragmentTransaction     currentTransaction = null;

    /**
     * This is the page whose menu and user-visible hint are on; every other fragment is kept
     * hidden.
     */
    private Fragment         currentPrimaryItem = null;

    public TabPagerAdapter(FragmentManager fragmentManager, String[] titles)
    {
        this.fragmentManager = fragmentManager;
        this.titles = titles;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
        if (currentTransaction == null)
        {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // Detaching instead of removing keeps the fragment and its tag in the manager, so
        // instantiateItem can attach it again; only its view is torn down.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public final void finishUpdate(ViewGroup container)
    {
        if (currentTransaction != null)
        {
            // Allowing state loss lets the commit run even after the host has saved its state.
            // executePendingTransactions then applies the changes right away, so the pager finds
            // the fragments' views.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public final int getCount()
    {
        return titles.length;
    }

    @Override
    public final CharSequence getPageTitle(int position)
    {
        return (CharSequence) titles[position];
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
        if (currentTransaction == null)
        {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // The tag must stay "android:switcher:" plus the position, so a fragment that survived
        // recreation is found again.
        // Do we already have this fragment?
        String name = "android:switcher:" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null)
        {
            currentTransaction.attach(fragment);
        }
        else
        {
            // Only positions 0 to 2 have a fragment class, so titles is expected to hold three
            // entries.
            switch (position)
            {
                case 0:
                {
                    fragment = new SystemMessageFragment();
                    break;
                }
                case 1:
                {
                    fragment = new RecentAttentionFragment();
                    break;
                }
                case 2:
                {
                    fragment = new PrivateSessionFragment();
                    break;
                }
            }
            // The fragment is added into the pager's container under the position tag, which is
            // how the lookup above finds it again.
            currentTransaction.add(container.getId(), fragment, name);
        }
        // Any fragment that is not the primary item starts hidden; setPrimaryItem turns the
        // current one on.
        if (fragment != currentPrimaryItem)
        {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object)
    {
        // The pager matches a page view to the fragment whose root view it is.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public final void restoreState(Parcelable state, ClassLoader loader)
    {
    }

    /**
     * Returning null means the pager stores no adapter state, and restoreState ignores anything it
     * is given.
     */
    @Override
    public final Parcelable saveState()
    {
        return null;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        Fragment fragment = (Fragment) object;
        // When the page changes, the old primary fragment loses its menu and hint and the new one
        // gains them; a repeat call for the same fragment changes nothing.
        if (fragment != currentPrimaryItem)
        {
            if (currentPrimaryItem != null)
            {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null)
            {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public final void startUpdate(ViewGroup container)
    {
    }
}
