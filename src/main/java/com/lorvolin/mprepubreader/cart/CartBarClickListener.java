/*
 * Handles the shopping cart title-bar taps: mode 0 closes the activity, and any other mode swaps
 * the right-hand label between its edit and complete strings and toggles edit mode on both cart
 * pages.
 */
package com.lorvolin.mprepubreader.cart;

import android.view.View;

import com.lorvolin.mprepubreader.R;

import app.cart.CartFragment;
import app.cart.ShoppingCartFragment;

final class CartBarClickListener implements View.OnClickListener {
	final ShoppingCartActivity activity;
	public final int mode;
	public CartBarClickListener(ShoppingCartActivity shoppingCartActivity, int mode) {
		this.mode = mode;
		activity = shoppingCartActivity;
	}

	@Override
	public final void onClick(View view) {
		switch (mode) {
		case 0:
			activity.finish();
			break;
		default:
			// The label text holds the state. If it reads the complete string, editing was on and
			// the label goes back to edit. Both pages toggle on every tap, so they stay in step
			// with the label.
			if (activity.titleBar.getRightText().getText().toString().equals(activity.getResources().getString(R.string.shopping_cart_complete))) {
				activity.titleBar.getRightText().setText(activity.getResources().getString(R.string.shopping_cart_edit));
			} else {
				activity.titleBar.getRightText().setText(activity.getResources().getString(R.string.shopping_cart_complete));
			}
			((ShoppingCartFragment) activity.pagerAdapter.getItem(0)).toggleEditMode();
			((CartFragment) activity.pagerAdapter.getItem(1)).toggleEditMode();
			break;
		}
	}
}
