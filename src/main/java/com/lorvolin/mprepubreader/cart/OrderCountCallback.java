/*
 * Gets the pending-order count result for one cart tab and rewrites that tab's label. Index 0
 * targets the e-book tab and any other index targets the paper-book tab. On success, a count other
 * than "0" is formatted into the counting label. On failure the plain label is restored, and a
 * cancel leaves the label as it is.
 */
package com.lorvolin.mprepubreader.cart;

import com.lorvolin.mprepubreader.R;

import http.HttpClient2;
import http.ResultCallback;

import app.pay.ShopApi;

final class OrderCountCallback implements ResultCallback {
	final ShoppingCartActivity activity;
	public final int index;
	public OrderCountCallback(ShoppingCartActivity shoppingCartActivity, int index) {
		this.index = index;
		activity = shoppingCartActivity;
	}

	@Override
	public final void onCancel() {
		
	}

	@Override
	public final void onFail(String msg) {
		// A failed request falls back to the label with no count, so any count the tab showed
		// before is cleared.
		switch(index){
		case 0:
			activity.tabLayout.getTabAt(0).setText(
					activity.getString(R.string.ebook));
			break;
		default:
			activity.tabLayout.getTabAt(1).setText(
					activity.getString(R.string.paper_book));
			break;
		}
	}

	/**
	 * A response that fails isSuccess leaves the tab text unchanged. The cast assumes the parsed
	 * map stores the count as a String; a missing count shows the plain label.
	 */
	@Override
	public final void onSuccess(String response) {
		switch(index){
		case 0:
			if (HttpClient2.isSuccess(response)) {
				String ebookOrder = (String) ShopApi.getInstance()
						.parseEbookOrderCount(response)
						.get("pending_ebook_order_count");
				// For example, a count of "3" goes through String.format into ebook_count, while
				// "0" or a missing key shows the plain ebook label.
				if (ebookOrder == null || ebookOrder.equals("0")) {
					activity.tabLayout.getTabAt(0).setText(
							R.string.ebook);
				} else {
					activity.tabLayout.getTabAt(0).setText(
							String.format(activity.getString(R.string.ebook_count), ebookOrder));
				}
			}
			break;
		default:
			if (HttpClient2.isSuccess(response)) {
				String pbookOrder = (String) ShopApi.getInstance()
						.parsePbookOrderCount(response)
						.get("pending_pbook_order_count");
				if (pbookOrder == null || pbookOrder.equals("0")) {
					activity.tabLayout.getTabAt(1).setText(
							R.string.paper_book);
				} else {
					activity.tabLayout.getTabAt(1).setText(
							String.format(activity.getString(R.string.paper_book_count), pbookOrder));
				}
			}
			break;
		}
	}

}
