/*
 * Supplies the two pages of the shopping cart pager. getCount reports the length of titleIds, and
 * getPageTitle resolves the matching string resource through the stored Context. getItem creates
 * the fragment for a position on first request and caches it in a field, so later calls for the
 * same page return that same instance.
 */
package com.lorvolin.mprepubreader.cart;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseFragment;

import app.cart.CartFragment;
import app.cart.ShoppingCartFragment;

public class ShoppingCartPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The order of these resource ids fixes the page order. Index 0 and index 1 must match the
     * cases in getItem, and getPageTitle indexes this array directly, so any position outside 0..1
     * throws there.
     */
    public static final int[] titleIds = {R.string.ebook, R.string.paper_book};

    private int count;
    private Context context;
    private ShoppingCartFragment eBookFragment;
    private CartFragment paperCartFragment;
    public ShoppingCartPagerAdapter(FragmentManager fm,Context context) {
        super(fm);
        this.context = context;
        count = titleIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        // For any position other than 0 or 1 the switch matches no case and null is returned.
        BaseFragment fragment = null;
        switch (position){
            case 0:
                if(eBookFragment == null){
                    eBookFragment = new ShoppingCartFragment(context);
                }
                fragment = eBookFragment;
                break;
            case 1:
                if(paperCartFragment == null){
                    paperCartFragment = new CartFragment(context);
                }
                fragment =  paperCartFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position){
        return context.getResources().getString(titleIds[position]);
    }
}
