/*
 * Closes the shopping cart activity when a broadcast with the "confim.order.success" action
 * arrives, and ignores any other action.
 */
package com.lorvolin.mprepubreader.cart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CartOrderReceiver extends BroadcastReceiver {
	final ShoppingCartActivity activity;
	CartOrderReceiver(ShoppingCartActivity shoppingCartActivity) {
		activity = shoppingCartActivity;
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("confim.order.success")) {
			activity.finish();
		}
	}
}
