/*
 * ViewPager that swaps its private scroller for a DurationScroller through reflection, so page
 * animations run over that scroller's fixed duration whatever ViewPager requests. Both touch entry
 * points pass events to ViewPager only while swipeEnabled is true. Each turns an
 * IllegalArgumentException from ViewPager into a logged, unconsumed event.
 */
package com.lorvolin.pdf.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import com.lorvolin.mprepubreader.widgets.richviewpager.DurationScroller;

import java.lang.reflect.Field;

public class PDFViewPager extends ViewPager {
    /**
     * When false, neither touch method reaches ViewPager, so swiping cannot change pages.
     */
    private boolean swipeEnabled = true;
	
	public PDFViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// sInterpolator is static because it is read with get(null). If any step throws, the default
		// scroller stays in place.
		try {
	        Field mScroller = ViewPager.class.getDeclaredField("mScroller");
	        mScroller.setAccessible(true);
	        Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
	        interpolator.setAccessible(true);

	        //控制Scroller属性
	        DurationScroller scroller = new DurationScroller(getContext(), (Interpolator) interpolator.get(null));
	        // This pager never calls shortenDuration, so scrolls keep DurationScroller's 800 ms.
	        mScroller.set(this, scroller);
	    }catch(Exception e) {}
	}
	
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Only IllegalArgumentException is caught; any other exception from ViewPager still
		// reaches the caller.
		if (this.swipeEnabled) {
			try{
                return super.onInterceptTouchEvent(event);
	        }catch(IllegalArgumentException e){
	        	e.printStackTrace();
	        	return false;
	        }
		}else {
			return false;
		}  
    }// end onInterceptTouchEvent

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
    	if (this.swipeEnabled) {
    		try{
                return super.onTouchEvent(event);
	        }catch(IllegalArgumentException e){
	        	e.printStackTrace();
	        	return false;
	        }
		}else {
			return false;
		} 
    }// end onTouchEvent
}
