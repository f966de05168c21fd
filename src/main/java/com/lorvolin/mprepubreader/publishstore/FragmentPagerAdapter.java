/*
 * Pager adapter for the publisher store. It creates one PublishPagerFragment per title menu,
 * titled by titleMenuText. The count follows the menu list, and a null or empty list leaves it
 * unchanged. setTitleMenus swaps the list and notifies the pager. Because getItemPosition reports
 * every page as gone, all pages are removed and built again from the new menus. destroyItem
 * removes each fragment at once and drops it from activeFragments.
 */
package com.lorvolin.mprepubreader.publishstore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
	private FragmentManager fragmentManager;
	private int count = 0;
	private Set<PublishPagerFragment> activeFragments;
	private List<PublishTitleMenuEntity> titleMenus;

	FragmentPagerAdapter(FragmentManager fm, List<PublishTitleMenuEntity> menus) {
		super(fm);
		this.fragmentManager = fm;
		this.titleMenus = menus;
		this.activeFragments = new HashSet();
		// With a null or empty menu list the count stays 0, so the pager shows no pages until
		// setTitleMenus supplies menus.
		if ((this.titleMenus != null) && (this.titleMenus.size() > 0))
			this.count = this.titleMenus.size();

	}

	public final void setTitleMenus(List<PublishTitleMenuEntity> menus) {
		// A null or empty list is ignored, so the pages already shown stay as they are.
		if ((menus != null) && (menus.size() > 0)) {
			this.titleMenus = menus;
			this.count = this.titleMenus.size();
			this.notifyDataSetChanged();
		}
	}

	public CharSequence getPageTitle(int position) {
		return (CharSequence) ((PublishTitleMenuEntity) this.titleMenus.get(position)).titleMenuText;
	}

	public int getCount() {
		return this.count;
	}

	public int getItemPosition(Object object) {
		// -2 is PagerAdapter.POSITION_NONE. It makes the pager destroy and recreate every page
		// after notifyDataSetChanged.
		return -2;
	}

	public Fragment getItem(int position) {
		// A new fragment is made on every call. Its menu is handed over through a setter, not
		// through arguments.
		PublishPagerFragment fragment = PublishPagerFragment.newInstance();
		fragment.setTitleMenu((PublishTitleMenuEntity) this.titleMenus.get(position));
		this.activeFragments.add(fragment);
		return (Fragment) fragment;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		if (position <= this.getCount() && object != null) {
			// The fragment is removed, not detached as the base class does.
			// commitNowAllowingStateLoss applies the removal immediately, even after state has
			// been saved.
			FragmentTransaction transaction = this.fragmentManager.beginTransaction();
			transaction.remove((Fragment) object);
			transaction.commitNowAllowingStateLoss();
			this.activeFragments.remove(object);
		}
	}
}
