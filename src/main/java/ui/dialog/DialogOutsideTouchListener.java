/*
 * Lets a dialog react to touches outside its content. Touches inside the content view's rectangle,
 * shifted by the given bounds, pass through untouched. Any other touch is copied, rewritten, and
 * passed to Dialog.onTouchEvent.
 */
package ui.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class DialogOutsideTouchListener implements View.OnTouchListener {

    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;


    public DialogOutsideTouchListener(Dialog dialog, Rect bounds) {
        this.dialog = dialog;

        left = bounds.left;
        top = bounds.top;
        touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        View contentView = view.findViewById(android.R.id.content);

        // bounds.left and bounds.top are added to the content view's own position. For example,
        // content at left 0 with bounds.left 40 gives a rectangle starting at x = 40.
        int translatedX = contentView.getLeft() + left;
        int translatedY = contentView.getTop() + top;


        RectF rectF = new RectF(
                translatedX,
                translatedY,
                translatedX + contentView.getWidth(),
                translatedY + contentView.getHeight());

        if (rectF.contains(event.getX(), event.getY())) {
            // Returning false leaves inside touches to normal dispatch.
            return false;
        }

        // Changes are made on a copy, so the original event is left unmodified.
        MotionEvent transformedEvent = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            transformedEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Below API 28, pass it on as a down event placed just outside the touch slop.
            transformedEvent.setAction(MotionEvent.ACTION_DOWN);
            // Below API 28 this overrides the ACTION_OUTSIDE set above. With a slop of 16 the
            // point is (-17, -17), past the margin the dialog tolerates, so the dialog treats it
            // as outside.
            transformedEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
        }
        view.performClick();
        return dialog.onTouchEvent(transformedEvent);
    }
}
