/*
 * Supplies the two order tabs to a pager: position 0 is the e-book order list and position 1 is
 * the printed-book PBookFragment. Each fragment is created on its first request and cached in a
 * field, so later getItem calls return the same instance. Any other position returns null.
 */
package com.lorvolin.mprepubreader.order;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.order.Ebook.EBookFragment;
import com.lorvolin.mprepubreader.order.PBook.PBookFragment;

/**
 * 订单页面fragment适配器
 **/
public class OrderPagerAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fragmentManager;
    private Context context;
    private EBookFragment ebookFragment;
    private PBookFragment pbookFragment;
    private int count = 0;

    public OrderPagerAdapter(FragmentManager fm, Context context, int count) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        // The page count comes from the caller, not from the two cases handled in getItem.
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                if (ebookFragment == null) {
                    ebookFragment = new EBookFragment();
                }
                fragment = ebookFragment;
                break;
            case 1:
                if (pbookFragment == null) {
                    pbookFragment = new PBookFragment();
                }
                fragment = pbookFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }
}
