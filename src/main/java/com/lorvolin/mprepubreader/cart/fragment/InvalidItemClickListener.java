/*
 * Click handler for the rows built by InvalidLayout. Type 0 and every other type show the same
 * short book_offlag toast.
 */
package com.lorvolin.mprepubreader.cart.fragment;

import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import app.util.ToastUtils;

final class InvalidItemClickListener implements View.OnClickListener {
	public final int type;
	public InvalidItemClickListener(int type) {
		this.type = type;
	}

	@Override
	public final void onClick(View view) {
		switch(type){
		case 0:
			ToastUtils.show(R.string.book_offlag, Toast.LENGTH_SHORT);
			break;
		default:
			ToastUtils.show(R.string.book_offlag, Toast.LENGTH_SHORT);
			break;
		}
	}
}
