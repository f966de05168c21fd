/*
 * Turns a touch stream into drag and fling callbacks. A down resets state and starts a
 * VelocityTracker. Moves become drag deltas once the finger passes the touch slop, and an up after
 * a drag reports a fling if it is fast enough. Subclasses choose which pointer's coordinates are
 * read through getEventX and getEventY. The listener must be set to an object that is also an
 * ItemClickListener before events arrive, or the casts fail.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.render.ItemClickListener;

public abstract class BaseGestureDetector {

    /**
     * True from the first move that crosses the slop until the next down; a cancel leaves it
     * unchanged.
     */
    private boolean dragging;
    /**
     * Position of the last reported drag point; package-visible so the multi-pointer subclass can
     * move it to a new finger when the tracked one lifts.
     */
    float lastX;
    float lastY;

    protected RenderCallbackBridge listener;
    /**
     * Both thresholds come from ViewConfiguration already scaled to screen density, in pixels per
     * second and in pixels.
     */
    final float minFlingVelocity;
    final float touchSlop;
    private VelocityTracker velocityTracker;

    public BaseGestureDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    abstract float getEventX(MotionEvent motionevent);

    abstract float getEventY(MotionEvent motionevent);

    public final boolean isDragging() {
        return dragging;
    }

    public void handleTouchEvent(MotionEvent motionevent) {
        int action;
        action = motionevent.getAction();
        // The raw action is compared without masking, so pointer-down and pointer-up events, whose
        // value carries a pointer index, match no case and do nothing here.
        if (action != MotionEvent.ACTION_UP) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    velocityTracker = VelocityTracker.obtain();
                    if (velocityTracker != null)
                        velocityTracker.addMovement(motionevent);
                    lastX = getEventX(motionevent);
                    lastY = getEventY(motionevent);
                    dragging = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float eventX = getEventX(motionevent);
                    float eventY = getEventY(motionevent);
                    float dx = eventX - lastX;
                    float dy = eventY - lastY;
                    // Until dragging starts, lastX and lastY stay at the down point, so the slop
                    // is measured from there. With touchSlop 8, a move of dx 6 and dy 6 gives
                    // about 8.49 and starts the drag, and that whole first offset is passed to
                    // onDrag.
                    if (!dragging)
                        if (Math.sqrt(dx * dx + dy * dy) >= (double) touchSlop)
                            dragging = true;
                    if (dragging) {
                        ((ItemClickListener) listener).onDrag(dx, dy);
                        // Later deltas are relative to this point, so each onDrag gets only the
                        // movement since the previous one.
                        lastX = eventX;
                        lastY = eventY;
                        if (velocityTracker != null)
                            velocityTracker.addMovement(motionevent);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }

        } else {
            if (dragging && velocityTracker != null) {
                lastX = getEventX(motionevent);
                lastY = getEventY(motionevent);
                velocityTracker.addMovement(motionevent);
                // 1000 gives velocity in pixels per second, the same unit as minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                float xVel = velocityTracker.getXVelocity();
                float yVel = velocityTracker.getYVelocity();
                // Either axis alone reaching the threshold is enough for a fling; the velocities
                // are passed negated, so a rightward swipe reports a negative x.
                if (Math.max(Math.abs(xVel), Math.abs(yVel)) >= minFlingVelocity)
                    ((ItemClickListener) listener).onFling(-xVel, -yVel);
            }
            // Recycled after every up, fling or not, so the next down obtains a fresh tracker.
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
    }
}
