/*
 * Keeps drag tracking bound to one finger during multi-touch. It records the id of the pointer
 * that went down first and hands tracking to another finger when that one lifts. Before each event
 * it resolves the id to its current index, so the base class reads that finger's coordinates.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;

public abstract class MultiPointerGestureDetector extends BaseGestureDetector
{

    /**
     * -1 means no gesture is in progress.
     */
    private int activePointerId;
    private int activePointerIndex;

    public MultiPointerGestureDetector(Context context)
    {
        super(context);
        activePointerId = -1;
        activePointerIndex = 0;
    }

    @Override
    final float getEventX(MotionEvent motionevent)
    {
        // An index of -1, which findPointerIndex returns when the id is absent, makes getX(int)
        // throw; the fallback then reads the first pointer instead.
        try
        {
            return motionevent.getX(activePointerIndex);
        }
        catch(Exception exception)
        {
            return motionevent.getX();
        }
    }

    @Override
    final float getEventY(MotionEvent motionevent)
    {
        try
        {
            return motionevent.getY(activePointerIndex);
        }
        catch(Exception exception)
        {
            return motionevent.getY();
        }
    }

    @Override
    public void handleTouchEvent(MotionEvent motionevent)
    {
        switch(motionevent.getAction() & MotionEvent.ACTION_MASK)
        {
        case MotionEvent.ACTION_DOWN:
            activePointerId = motionevent.getPointerId(0);
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            activePointerId = -1;
            break;

        case MotionEvent.ACTION_POINTER_UP:
            int pointerIndex = (motionevent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            // Only lifting the tracked finger matters, and the replacement is index 1 if index 0
            // lifted, otherwise index 0. Example: with fingers at index 0 and 1, lifting index 0
            // moves tracking to index 1's id and sets lastX and lastY to its position, so the next
            // move delta is not the distance between the two fingers.
            if(motionevent.getPointerId(pointerIndex) == activePointerId)
            {
                int newPointerIndex;
                if(pointerIndex == 0)
                    newPointerIndex = 1;
                else
                    newPointerIndex = 0;
                activePointerId = motionevent.getPointerId(newPointerIndex);
                lastX = motionevent.getX(newPointerIndex);
                lastY = motionevent.getY(newPointerIndex);
            }
            break;
        }
        int pointerId = activePointerId;
        int lookupId = 0;
        // With no active pointer, as after an up or cancel, pointer id 0 is looked up instead.
        if(pointerId != -1)
            lookupId = activePointerId;
        activePointerIndex = motionevent.findPointerIndex(lookupId);
        try
        {
            super.handleTouchEvent(motionevent);
            return;
        }
        catch(IllegalArgumentException illegalargumentexception)
        {
        }
    }
}
