package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorvolin.mprepubreader.application.MPREpubReader;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Toast-styled view added straight to the WindowManager, so its display time is set here rather
 * than by Toast.
 */
public final class FloatingToast {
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
        this.view = toast.getView();
        WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
        this.params = windowLayoutParams;
        // -2 is WRAP_CONTENT for both sides, and -3 is PixelFormat.TRANSLUCENT.
        windowLayoutParams.height = -2;
        windowLayoutParams.width = -2;
        windowLayoutParams.format = -3;
        toast.getView().getAnimation();
        windowLayoutParams.windowAnimations = -1;
        // 2005 is TYPE_TOAST. The flags are NOT_FOCUSABLE|NOT_TOUCHABLE (24) plus KEEP_SCREEN_ON
        // (128), and gravity 81 is bottom|center_horizontal.
        windowLayoutParams.type = 2005;
        windowLayoutParams.setTitle("Toast");
        windowLayoutParams.flags = 24 | 128;
        windowLayoutParams.gravity = 81;
        windowLayoutParams.y = 100;
        // The display time is in seconds; show() multiplies it into milliseconds, giving 500 ms.
        this.duration = 0.5;
    }

    public static FloatingToast makeText(Context context, String msg) {
        FloatingToast toast = new FloatingToast(context, msg);
        return toast;
    }

    /**
     * Adding runs on the app handler, and removal is posted there from the Timer's thread. A view that
     * is still attached is removed first so that addView does not fail on a re-show.
     */
    public final void show() {
        this.timer.cancel();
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
