/*
 * A ViewPager that lets zoomed MatrixImageView pages pan before it turns pages, and that turns two
 * exception types from touch interception into no interception.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import viewutil.DisplayUtils;

public class PicsShowViewPager extends ViewPager {
	
	private Context context;

	public PicsShowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
			// Reports a MatrixImageView page as scrollable when its mapped image is at least the
			// width DisplayUtils.getScreenWidth returns. The edge facing the drag must also be
			// more than 1 px from this pager's visible bounds (the right edge for dx < 0, the left
			// otherwise), so the pager pages only once that edge lines up.
			if (v instanceof MatrixImageView) {
				MatrixImageView matrixImageView = (MatrixImageView)v;
				int screenWidth = DisplayUtils.getScreenWidth(context);
				RectF rectf = new RectF(0, 0, matrixImageView.imageWidth,matrixImageView.imageHeight);
				matrixImageView.imageMatrix.mapRect(rectf);
				
				Rect bounds = new Rect();
				getGlobalVisibleRect(bounds);
				return (int)rectf.width() >= screenWidth && ( dx < 0 ? Math.abs(rectf.right - bounds.right)>1 : Math.abs(rectf.left - bounds.left)>1);
			}
        return super.canScroll(v, checkV, dx, x, y);
    }


	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		// Exceptions of these two types from the base class are treated as no interception.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}
	
}
