/*
 * Returns the pre-built PBookItemFragment list by position. The count given by the caller must not
 * exceed the list size, or getItem throws IndexOutOfBoundsException.
 */
package com.lorvolin.mprepubreader.order.PBook;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * P 直销图书的fragment适配器
 **/
public class PBookPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<PBookItemFragment> fragments;
    private int count;

    public PBookPagerAdapter(FragmentManager fm, ArrayList<PBookItemFragment> fragments, int count) {
        super(fm);
        this.fragments = fragments;
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return count;
    }
}
