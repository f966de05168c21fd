/*
 * ViewPager whose private scroller is swapped through reflection for a DurationScroller, and whose
 * private fling distance and minimum velocity fields are overwritten with 25 and 15. useFastScroll
 * shortens the duration on that same scroller instance. Touch events with more than one pointer
 * are swallowed, and exceptions from ViewPager's own touch handling are absorbed.
 */
package com.lorvolin.mprepubreader.widgets.richviewpager;

import android.content.Context;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public abstract class SmoothViewPager extends ViewPager {
    private DurationScroller scroller = null;

    public SmoothViewPager(Context context) {
        super(context);
        // A failing lookup ends the whole block, so every field after it keeps ViewPager's
        // default.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolator.setAccessible(true);

            // sInterpolator is read with get(null), so it must be static. Reusing that interpolator
            // means only the duration differs from the default.
            scroller = new DurationScroller(getContext(), (Interpolator) sInterpolator.get(null));
            mScroller.set(this, scroller);

            Field mFlingDistance = ViewPager.class.getDeclaredField("mFlingDistance");
            mFlingDistance.setAccessible(true);
            mFlingDistance.setInt(this, 25);

            Field mMinimumVelocity = ViewPager.class.getDeclaredField("mMinimumVelocity");
            mMinimumVelocity.setAccessible(true);
            mMinimumVelocity.setInt(this, 15);
        } catch (Exception e) {
        }
    }

    public final void useFastScroll() {
        scroller.shortenDuration();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Multi-pointer events are reported as consumed but never reach ViewPager, so a pinch
        // cannot page.
        if (ev.getPointerCount() > 1) {
            return true;
        }
        try {
            // Any exception here yields false, leaving the event unconsumed.
            return super.onTouchEvent(ev);
        } catch (Exception e) { return false;}
    }
}
