/*
 * Gesture listener shared by two zoomable image views, with mode naming the view type. Mode 0
 * reacts only to a single tap-up, calling the MatrixImageView listener's refresh. Other modes
 * toggle zoom on double tap by posting a ZoomAnimator, and they turn a confirmed single tap into
 * the NewZoomImageView click listener's onClick. Every other gesture goes to
 * SimpleOnGestureListener's defaults.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

// mode 0 serves a MatrixImageView, any other mode a NewZoomImageView
final class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {

    public ZoomGestureListener(ImageView imageview, int mode)
    {
        super();
        this.mode = mode;
        view = imageview;
    }

    public final boolean onDoubleTap(MotionEvent motionevent)
    {
        switch(mode)
        {
        case 0:
            return super.onDoubleTap(motionevent);

        default:
            NewZoomImageView newzoomimageview = (NewZoomImageView)view;
            // The double tap is ignored while scrollEnabled is already set or the scale has
            // reached maxScale. Otherwise scrollEnabled is set before the animator is posted, so
            // further double taps are ignored until something clears it.
            if(!newzoomimageview.scrollEnabled && !(NewZoomImageView.getCurrentScale(newzoomimageview) >= newzoomimageview.maxScale))
            {
                newzoomimageview.scrollEnabled = true;
                float x = motionevent.getX();
                float y = motionevent.getY();
                // Below midScale it zooms to midScale at the tap point, else back to normalScale;
                // with scales 1, 2 and 3, a tap at 1 goes to 2, at 2 goes to 1, and at 3 is
                // ignored.
                if(NewZoomImageView.getCurrentScale(newzoomimageview) < newzoomimageview.midScale)
                {
                    newzoomimageview.postDelayed(new ZoomAnimator(newzoomimageview, newzoomimageview.midScale, x, y), 16L);
                } else
                {
                    newzoomimageview.postDelayed(new ZoomAnimator(newzoomimageview, newzoomimageview.normalScale, x, y), 16L);
                }
            }
            // true is returned even when the tap was ignored, so the event is treated as handled.
            return true;
        }
    }

    /**
     * Both branches go to SimpleOnGestureListener's default here, as they also do in onDown,
     * onFling, onScroll and onShowPress.
     */
    public final boolean onDoubleTapEvent(MotionEvent motionevent)
    {
        switch(mode)
        {
        default:
            return super.onDoubleTapEvent(motionevent);

        case 0:
            return super.onDoubleTapEvent(motionevent);
        }
    }

    public final boolean onDown(MotionEvent motionevent)
    {
        switch(mode)
        {
        default:
            return super.onDown(motionevent);

        case 0:
            return super.onDown(motionevent);
        }
    }

    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        switch(mode)
        {
        default:
            return super.onFling(e1, e2, velocityX, velocityY);

        case 0:
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    public final void onLongPress(MotionEvent motionevent)
    {
        switch(mode)
        {
        default:
            super.onLongPress(motionevent);
            return;

        case 0:
            ((MatrixImageView)view).getClass();
            break;
        }
        super.onLongPress(motionevent);
    }

    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        switch(mode)
        {
        default:
            return super.onScroll(e1, e2, distanceX, distanceY);

        case 0:
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    public final void onShowPress(MotionEvent motionevent)
    {
        switch(mode)
        {
        default:
            super.onShowPress(motionevent);
            return;

        case 0:
            super.onShowPress(motionevent);
            return;
        }
    }

    public final boolean onSingleTapConfirmed(MotionEvent motionevent)
    {
        switch(mode)
        {
        case 0:
            return super.onSingleTapConfirmed(motionevent);

        default:
            NewZoomImageView newzoomimageview = (NewZoomImageView)view;
            boolean handled;
            // With no click listener the tap is reported unhandled by returning false.
            if(newzoomimageview.clickListener != null)
            {
                newzoomimageview.clickListener.onClick(newzoomimageview);
                handled = true;
            } else
            {
                handled = false;
            }
            return handled;
        }
    }

    public final boolean onSingleTapUp(MotionEvent motionevent)
    {
        boolean flag;
        switch(mode)
        {
        default:
            flag = super.onSingleTapUp(motionevent);
            break;

        case 0:
            // refresh runs before the default handler; the result returned is the default's.
            if(((MatrixImageView)view).listener != null)
                ((MatrixImageView)view).listener.refresh();
            flag = super.onSingleTapUp(motionevent);
            break;
        }
        return flag;
    }

    public final int mode;
    final ImageView view;
}
