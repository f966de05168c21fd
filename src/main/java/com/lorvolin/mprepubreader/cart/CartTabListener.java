/*
 * Keeps the cart's ViewPager in step with its TabLayout. Selecting a tab moves the pager to the
 * page at that tab's position, and unselect and reselect do nothing.
 */
package com.lorvolin.mprepubreader.cart;

import com.google.android.material.tabs.TabLayout;

import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;

final class CartTabListener implements OnTabSelectedListener {
	final ShoppingCartActivity activity;
	CartTabListener(ShoppingCartActivity shoppingCartActivity) {
		activity = shoppingCartActivity;
	}
	@Override
	public final void onTabUnselected(TabLayout.Tab tab) {
		
	}

	@Override
	public final void onTabSelected(TabLayout.Tab tab) {
		activity.viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public final void onTabReselected(TabLayout.Tab tab) {
		
	}
}
