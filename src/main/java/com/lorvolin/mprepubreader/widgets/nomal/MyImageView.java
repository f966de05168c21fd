/*
 * An ImageView that is always a square about a third of the display width.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import viewutil.DisplayUtils;

public class MyImageView extends ImageView {
	int itemSize;

	Context context;
	public MyImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs; itemSize is fixed at construction.
		setMeasuredDimension(itemSize, itemSize);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Display width minus DisplayUtils.dip2px(context, 4), divided by three with integer
		// division; if that margin were 12 px on a 1080 px display, each side would be 356.
		int widthPixels =context.getResources().getDisplayMetrics().widthPixels - DisplayUtils.dip2px(
				context, 4);
		int screenWidth =widthPixels/ 3;
		itemSize = screenWidth;
	}
}
