/*
 * Forwards pinch scaling to the owning detector's listener as a scale factor plus a focus point,
 * and accepts every pinch start.
 */
package app.gesture;

import android.view.ScaleGestureDetector;

import app.render.ItemClickListener;

final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener
{

    final ScalingTouchDetector owner;

    ScaleListener(ScalingTouchDetector scalingtouchdetector)
    {
        owner = scalingtouchdetector;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scalegesturedetector)
    {
        float f = scalegesturedetector.getScaleFactor();
        // Returning false for a NaN or infinite factor tells ScaleGestureDetector the event was
        // not handled, so it keeps accumulating span until a usable factor can be reported.
        if(Float.isNaN(f) || Float.isInfinite(f))
        {
            return false;
        } else
        {
            ((ItemClickListener) owner.listener).onScale(f, scalegesturedetector.getFocusX(), scalegesturedetector.getFocusY());
            return true;
        }
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scalegesturedetector)
    {
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector scalegesturedetector)
    {
    }
}
