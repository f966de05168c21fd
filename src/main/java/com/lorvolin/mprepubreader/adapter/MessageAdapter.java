/*
 * Supplies a tabbed pager with message fragments chosen by position, taking page count and titles
 * from the given titles array.
 */
package com.lorvolin.mprepubreader.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.fragment.PrivateSessionFragment;
import app.bookshelf.RecentAttentionFragment;
import com.lorvolin.mprepubreader.fragment.SystemMessageFragment;

public class MessageAdapter extends FragmentPagerAdapter {

	private FragmentManager fragmentManager;
	private String[] titles;

	public MessageAdapter(FragmentManager fm, String[] titles) {
		super(fm);
		this.titles = titles;
		this.fragmentManager = fm;
	}

	@Override
	public final Fragment getItem(int position) {
		BaseFragment fragment = null;
		// Only positions 0 to 2 create a fragment; any higher position returns null.
		switch (position) {
			case 0:
				fragment = SystemMessageFragment.newInstance();
				break;
			case 1:
				fragment = new RecentAttentionFragment();
				break;
			case 2:
				fragment = PrivateSessionFragment.newInstance();
				break;
			default:
				break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// Page count follows titles.length, so each title index maps to the fragment at the same
		// position.
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

}
