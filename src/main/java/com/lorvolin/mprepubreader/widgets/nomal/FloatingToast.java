/*
 * Shows a short message in its own overlay window rather than through the Toast queue. The
 * constructor borrows the view of a Toast.makeText toast and prepares window parameters; show adds
 * that view to the WindowManager on the application handler and schedules its removal on a fresh
 * Timer. Calling show again cancels the pending timer task before scheduling a new one.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorvolin.mprepubreader.application.MPREpubReader;

import java.util.Timer;
import java.util.TimerTask;

public final class FloatingToast {
    /**
     * Seconds the view stays up; 0.5 becomes a 500 ms delay in show.
     */
    private double duration;
    WindowManager.LayoutParams params;
    private Timer timer;
    View view;
    WindowManager windowManager;

    private FloatingToast(Context context, String msg)
    {
        super();
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.timer = new Timer();
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Only the Toast's view is used; the Toast itself is never shown, so its own timing does
        // not apply.
        this.view = toast.getView();
        WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
        this.params = windowLayoutParams;
        windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowLayoutParams.format = PixelFormat.TRANSLUCENT;
        toast.getView().getAnimation();
        windowLayoutParams.windowAnimations = -1;
        windowLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        windowLayoutParams.setTitle("Toast");
        // The window never takes focus or touches, so input passes to what is beneath it, and it
        // keeps the screen on while attached.
        windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        windowLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        windowLayoutParams.y = 100;
        this.duration = 0.5;
    }

    public static FloatingToast makeText(Context context, String msg) {
        return new FloatingToast(context, msg);
    }

    /**
     * Adding runs on the app handler, and removal is posted there from the Timer's thread. A view that
     * is still attached is removed first so that addView does not fail on a re-show.
     */
    public final void show() {
        this.timer.cancel();
        // A cancelled Timer cannot schedule again, so each show uses a new one and keeps it so the
        // next show can cancel it.
        final Timer current = new Timer();
        this.timer = current;
        MPREpubReader.getInstance().getHandler().post(new Runnable() {
                @Override
                public final void run() {
                    if (view.getParent() != null) {
                        windowManager.removeView(view);
                    }

                    windowManager.addView(view, params);
                }
            });
        current.schedule(new TimerTask() {
                @Override
                public final void run() {
                    // Cancelling after the single task lets the timer's thread end.
                    current.cancel();
                    MPREpubReader.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public final void run() {
                                if (view.getParent() != null) {
                                    windowManager.removeView(view);
                                }
                            }
                        });
                }
            }, ((long) (this.duration * 1000)));
    }
}
