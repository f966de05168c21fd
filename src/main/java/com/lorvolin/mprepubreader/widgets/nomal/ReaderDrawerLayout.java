/*
 * DrawerLayout that never intercepts touches while interception is disabled or the drawer is
 * locked. Otherwise it passes only mostly horizontal drags on to the drawer's own interception. It
 * keeps the last touch point between events so that each move is compared with the one before it.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class ReaderDrawerLayout extends DrawerLayout {
    private int lastX ; // 用于记录上次触摸的x坐标位置
    private int lastY ; // 用于记录上次触摸的Y坐标位置
    private boolean interceptEnabled;
    private boolean locked;

    public ReaderDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        lastX = lastY = 0;
        interceptEnabled = true;
        locked = false;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // 需要根据触摸位置来进行拦截
        if (!interceptEnabled || locked) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch(ev.getAction()){
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - lastX;
                int deltaY = y - lastY;
                // A move with no vertical change is never rejected. Otherwise the move's angle
                // from horizontal is computed in degrees, and anything steeper than 30 is left to
                // the child. For example, dx 10 and dy 10 give 45 degrees, which is not
                // intercepted, while dx 20 and dy 5 give about 14 degrees, which goes on to the
                // drawer.
                if (Math.abs(deltaY) > 0) {
                        int StraightAngle = 30;
                        double tanAngle = 180.0 / Math.PI *
                                Math.atan2(Math.abs(deltaY), Math.abs(deltaX));
                        if (tanAngle > StraightAngle) {
                            // Returning here skips the update of lastX and lastY, so the next move
                            // is measured from the older point.
                            return false;
                        }
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            default:
                break;
        }

        // Down, up and shallow moves all record the point that the next move is compared against.
        lastX = x;
        lastY = y;
        return super.onInterceptTouchEvent(ev);
    }

    public final boolean isLocked() {
        return locked;
    }

    public final void setInterceptEnabled(boolean enabled) {
        this.interceptEnabled = enabled;
    }

    public final void setLocked(boolean lock) {
        this.locked = lock;
    }

}
