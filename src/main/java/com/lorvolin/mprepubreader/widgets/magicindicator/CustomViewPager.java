package com.lorvolin.mprepubreader.widgets.magicindicator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager under MagicIndicator; a tapped title selects its page with a smooth scroll.
 */
public class CustomViewPager extends ViewPager {
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void selectItem(int position) {
		setCurrentItem(position, true);
	}
}
