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
            // Mode 0 keeps the default double-tap behaviour.
            return super.onDoubleTap(motionevent);

        default:
            NewZoomImageView newzoomimageview = (NewZoomImageView)view;
            // Nothing happens while scrolling is enabled or the scale is already at maxScale. The
            // flag is set here, before the animation starts.
            if(!newzoomimageview.scrollEnabled && !(NewZoomImageView.getCurrentScale(newzoomimageview) >= newzoomimageview.maxScale))
            {
                newzoomimageview.scrollEnabled = true;
                float f = motionevent.getX();
                float f1 = motionevent.getY();
                // Below midScale the image zooms to midScale, otherwise it returns to normalScale,
                // centred on the tap point. The 16 ms delay is about one frame at 60 Hz.
                if(NewZoomImageView.getCurrentScale(newzoomimageview) < newzoomimageview.midScale)
                {
                    newzoomimageview.postDelayed(new ZoomAnimator(newzoomimageview, newzoomimageview.midScale, f, f1), 16L);
                } else
                {
                    newzoomimageview.postDelayed(new ZoomAnimator(newzoomimageview, newzoomimageview.normalScale, f, f1), 16L);
                }
            }
            return true;
        }
    }

    /**
     * Both branches of this and the following overrides keep the default behaviour.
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

    public final boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        switch(mode)
        {
        default:
            return super.onFling(motionevent, motionevent1, f, f1);

        case 0:
            return super.onFling(motionevent, motionevent1, f, f1);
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

    public final boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        switch(mode)
        {
        default:
            return super.onScroll(motionevent, motionevent1, f, f1);

        case 0:
            return super.onScroll(motionevent, motionevent1, f, f1);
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
            boolean flag1;
            // The tap counts as handled only when a click listener exists to receive it.
            if(newzoomimageview.clickListener != null)
            {
                newzoomimageview.clickListener.onClick(newzoomimageview);
                flag1 = true;
            } else
            {
                flag1 = false;
            }
            return flag1;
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
            // This runs on every tap-up, including the first tap of a double tap, so refresh can
            // be called twice for one double tap.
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
