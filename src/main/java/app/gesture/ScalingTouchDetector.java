/*
 * Feeds each touch event first to a ScaleGestureDetector and then to the single-finger drag and
 * fling handling, so a pinch and a drag can both be reported for the same gesture.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public final class ScalingTouchDetector extends MultiPointerGestureDetector
{

    protected final ScaleGestureDetector scaleDetector;

    public ScalingTouchDetector(Context context)
    {
        super(context);
        ScaleListener scalelistener = new ScaleListener(this);
        scaleDetector = new ScaleGestureDetector(context, scalelistener);
    }

    @Override
    public final void handleTouchEvent(MotionEvent motionevent)
    {
        // An IllegalArgumentException from the scale detector skips the drag handling for that
        // event and is swallowed.
        try
        {
            scaleDetector.onTouchEvent(motionevent);
            super.handleTouchEvent(motionevent);
            return;
        }
        catch(IllegalArgumentException illegalargumentexception)
        {
        }
    }

    public final boolean isScaling()
    {
        return scaleDetector.isInProgress();
    }
}
