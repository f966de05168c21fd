/*
 * Frame container that hosts a single navigator and forwards page-change events to it.
 * setNavigator swaps the hosted view, and onPageSelected, onPageScrolled and
 * onPageScrollStateChanged pass their arguments straight through, doing nothing while no navigator
 * is set.
 */
package com.lorvolin.mprepubreader.widgets.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import pager.PagerNavigator;

import navigation.IndicatorNavigator;

/**
 * 顶层容器，包含导航栏以及ViewPager指示器
 */
public class MagicIndicator extends FrameLayout {
	private PagerNavigator navigator;

	public MagicIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void onPageSelected(int position) {
		if (navigator != null) {
			((IndicatorNavigator) navigator).onPageSelected(position);
		}
	}

	public final void onPageScrolled(float positionOffset, int position,
			int positionOffsetPixels) {
		if (navigator != null) {
			((IndicatorNavigator) navigator).onPageScrolled(positionOffset, position, positionOffsetPixels);
		}
	}

	public final void onPageScrollStateChanged(int state) {
		if (navigator != null) {
			((IndicatorNavigator) navigator).onPageScrollStateChanged(state);
		}
	}

	public final void setNavigator(IndicatorNavigator newNavigator) {
		// Setting the same navigator again returns early, so it is neither re-added nor told a
		// second time that it is attached.
		if (navigator == newNavigator) {
			return;
		}
		navigator = newNavigator;
		// The old navigator's view is removed even when the new one is null or not a View.
		this.removeAllViews();
		// A navigator that is not a View is still kept for event forwarding, but it is not added
		// and is not sent onAttachToMagicIndicator.
		if (navigator instanceof View) {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView((View) navigator, params);
			((IndicatorNavigator) navigator).onAttachToMagicIndicator();
		}
	}
}
