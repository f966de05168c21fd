/*
 * Touch listener that pauses the video on any touch event and consumes the event.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.MotionEvent;
import android.view.View;

final class VideoTouchListener implements View.OnTouchListener {

    VideoTouchListener(VideoWidget videowidget)
    {
        widget = videowidget;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        widget.pause();
        // Returning true consumes the event, so the view's own touch and click handling does not
        // run.
        return true;
    }

    final VideoWidget widget;
}
